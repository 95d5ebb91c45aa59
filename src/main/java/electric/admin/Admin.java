/*
 * Exposes a registry-published admin object that reports server endpoints and lists, reads,
 * creates and removes object services in the registry. `startup` publishes the admin under
 * "/system/admin" unless a system property turns it off. Listing walks the registry's directory
 * tree recursively from the root and collects one info record per object service. Saving checks
 * and loads the class before anything is published, so a bad record leaves the registry unchanged.
 */
package electric.admin;

import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.object.ObjectService;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.classloader.ClassLoaders;

import java.util.Enumeration;
import java.util.Vector;

public class Admin implements IAdmin
  {
  public static void startup()
    throws RegistryException
    {
    // A missing property or "yes" in any case enables publishing; any other value, such as "no",
    // skips it.
    String enableAdmin = Context.getSystemProperty( "electric.admin" );
    if (enableAdmin == null || enableAdmin.equalsIgnoreCase( "yes" ))
      Registry.publish( "/system/admin", new Admin() );
    }
    
  public String[] getEndpoints()
    {
    // Starts empty, so with no servers, or none with a root, the result is a zero-length array
    // rather than null.
    String endpoints[] = new String[0];
    IServer[] servers = Servers.getServers();
    for (int i=0; i<servers.length; i++)
      {
      IServer server = servers[ i ];
      if (server.getRoot() != null)
        endpoints = (String[])ArrayUtil.addElement( endpoints, server.getPath().toString() );
      }
    return endpoints;
    }
      
  public ObjectServiceInfo[] getObjectServiceInfos()
    throws DirectoryException, RegistryException
    {
    Vector list = new Vector();
    // The walk starts at prefix "/" so every URN it builds is absolute.
    addInfo( list, "/", Registry.getDirectory( "/" ) );
    ObjectServiceInfo infos[] = new ObjectServiceInfo[ list.size() ];
    list.copyInto( infos );
    return infos;
    }
    
  private void addInfo( Vector list, String prefix, IDirectory directory )
    throws DirectoryException, RegistryException
    {
    Enumeration keys = directory.keys();
    while (keys.hasMoreElements())
      {
      String name = (String)keys.nextElement();
      // Names are relative to their directory, so prefix plus name gives the full URN: prefix "/"
      // and name "math" give "/math", and a child "calc" of that directory becomes "/math/calc".
      String urn = prefix+name;
      
      Object object = Registry.get( urn );
      if (object instanceof IDirectory)
        {
        // Nested directories recurse with a trailing slash added, so their entries get paths under
        // this one.
        addInfo( list, urn+"/", (IDirectory)object );
        }
      else
        if (object instanceof ObjectService)
          {
          ObjectService objectService = (ObjectService)object;
        
          list.addElement( new ObjectServiceInfo( urn, 
                                                  objectService.getDescription(), 
                                                  objectService.getClassName(), 
                                                  objectService.getModeString() ) );
          }
      }
    }

  public ObjectServiceInfo getServiceInfo( String urn )
    throws RegistryException
    {
    Object object = Registry.get( urn );
    // Anything that is not an object service, including a URN with nothing bound, yields null
    // rather than an exception.
    if (!(object instanceof ObjectService))
      return null;
    ObjectService objectService = (ObjectService)object;
        
    return new ObjectServiceInfo( urn, objectService.getDescription(), objectService.getClassName(), objectService.getModeString() );
    }

  
  public void saveServiceInfo( ObjectServiceInfo info )
    throws RegistryException, ClassNotFoundException
    {
    ObjectService.validateClassName( info.className );
    ObjectService.validateMode( info.mode );
    
    // Loading the class makes a missing class fail with ClassNotFoundException before the service
    // is built; the loaded Class itself is not kept.
    ClassLoaders.loadClass( info.className );
    
    ObjectService objectService = new ObjectService( info.className  );
    objectService.setDescription(  info.description );
    objectService.setMode( info.mode );
    
    // Publishing happens last, so it is reached only when validation and class loading have
    // succeeded.
    Registry.publish( info.urn, objectService );
    }

  public void deleteService( String urn )
    throws RegistryException
    {
    Registry.unpublish( urn );
    }
  }
