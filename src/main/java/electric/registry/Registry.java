/*
 * Static facade over two shared registries created when the class loads. A CompoundRegistry
 * receives every bind, publish and unpublish call and is keyed by protocol. A root
 * DirectoryRegistry maps path prefixes to IDirectories and is itself added to the compound under
 * "root" by startup. Publishing a plain object wraps it, through a reflectively found constructor,
 * in an instance of the default service type; startup or setDefaultServiceType must run first.
 * Binding without an endpoint returns a proxy whose reference rebinds after a remote failure. The
 * getPath family maps an instance back to its path through the servers' root directories.
 */
package electric.registry;

import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.platform.Platform;
import electric.reference.IReference;
import electric.reference.handler.InvocationHandler;
import electric.reference.rebinding.RebindingReference;
import electric.registry.compound.CompoundRegistry;
import electric.registry.directory.DirectoryRegistry;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.IService;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IContextHolder;
import electric.util.Strings;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.util.reflect.Reflect;

import java.lang.reflect.Constructor;

/**
 * <p>
 * The Registry class provides access to a configured set of IRegistries. It holds a CompoundRegistry,
 * through which binding and publishing are done, and a root DirectoryRegistry, which maps paths to
 * IDirectories so that published objects can be accessed by filesystem like names such as "/foo/bar".
 * </p>
 */
public final class Registry 
{ 
    /**
     * The class named here must have a public constructor taking a single Object, because
     * setDefaultServiceType looks it up with CTOR_ARGS.
     */
    private static final String     DEFAULT_SERVICE_TYPE = "electric.service.object.ObjectService";
    private static final Class[]    NO_INTERFACES        = new Class[]{ };
    private static final Class[]    CTOR_ARGS           = new Class[]{ Object.class };
       
    /**
     * Shared by every caller in the JVM.
     */
    private static final CompoundRegistry   compoundRegistry = new CompoundRegistry();
    private static final DirectoryRegistry  root             = new DirectoryRegistry();
  
    private static String defaultServiceType;
    /**
     * Null until setDefaultServiceType succeeds. If asService runs before that, the resulting
     * NullPointerException is caught there and rethrown as a RegistryException.
     */
    private static Constructor defaultServiceCtor;

    /**
     * Runs Platform.startup once, when Registry is first loaded, before any static method here can
     * run.
     */
    static
    {
        Platform.startup();
    }
    
    /**
     * If the default type cannot be loaded, this throws before root is added, so the directory
     * registry never joins the compound registry.
     */
    public static void startup() throws ClassNotFoundException, NoSuchMethodException
    {
        setDefaultServiceType( DEFAULT_SERVICE_TYPE );

        addRegistry( "root", root ); 
    }

    /**
     * assigns a directory to the specified path of the root directory registry
     */
    public static void setDirectory( String path, IDirectory directory ) throws DirectoryException
    {
        root.setDirectory( path, directory );
    }

    /** 
     * retrieves the directory assigned to the specified path
     */
    public static IDirectory getDirectory( String path ) throws DirectoryException
    {
        return root.getDirectory( path );
    }
    
    /**
     * to add an IRegistry to the Registry
     */
    public static IRegistry addRegistry( String protocol, IRegistry registry )
    {
        return compoundRegistry.addRegistry( protocol, registry );
    }

    /**
     * retrieves the registry assigned to the specified name
     */
    public static IRegistry getRegistry( String protocol )
    {
        return compoundRegistry.getRegistry( protocol );
    }

    /**
     * to remove a registry from the Registry
     */
    public static IRegistry removeRegistry( String protocol )
    {
        return compoundRegistry.removeRegistry( protocol );
    }

    public static IRegistryListener addListener( String protocol, IRegistryListener listener )
    {
        return compoundRegistry.addListener( protocol, listener );
    }

    public static IRegistryListener getListener( String protocol )
    {
        return compoundRegistry.getListener( protocol );
    }

    public static IRegistryListener removeListener( String protocol )
    {
        return compoundRegistry.removeListener( protocol );
    }

    public static Object bind( String endpoint, Class type ) throws RegistryException
    {
        return bind( endpoint, new Class[]{ type }, new Context() );
    }
    
    /**
     * to obtain a reference to the specified path
     */
    public static Object bind( String endpoint, Class[] interfaces ) throws RegistryException
    {
        return bind( endpoint, interfaces, new Context() );
    }

    public static Object bind( String endpoint, Class type, Context context ) throws RegistryException
    {
        return bind( endpoint, new Class[]{ type }, context );
    }

    /**
     * binds to the endpoint and returns a proxy implementing the specified interfaces.
     * when no endpoint is given, the reference rebinds after a remote failure.
     */
    public static Object bind( String endpoint, Class[] interfaces, Context context ) throws RegistryException
    {
        // The compound registry selects the target for the endpoint. A null result means nothing
        // could bind, and it is reported with the endpoint text, which reads "null" when no
        // endpoint was given.
        IReference reference = compoundRegistry.bind( endpoint, interfaces, context );

        if ( reference == null )
        {
            throw new RegistryException( "could not bind to "+endpoint );
        }
        
        // Only endpoint-less binds are wrapped, with a null path, so a rebind asks the compound
        // registry for any match again. With an explicit endpoint, a RemoteException reaches the
        // caller directly.
        if ( endpoint == null )
        {
            reference = new RebindingReference( compoundRegistry, null, interfaces, context, reference );
        }

        return InvocationHandler.newProxy( interfaces, reference, context );
    }

    /**
     * This and the next three overloads pass a null endpoint, so their proxies always rebind after
     * a remote failure.
     */
    public static Object bind( Class type ) throws RegistryException
    {
        return bind( (String) null, type );    
    }

    public static Object bind( Class[] interfaces ) throws RegistryException
    {
        return bind( (String) null, interfaces );    
    }

    public static Object bind( Class type, Context context ) throws RegistryException
    {
        return bind( (String) null, type, context );    
    }

    public static Object bind( Class[] interfaces, Context context ) throws RegistryException
    {
        return bind( (String) null, interfaces, context );
    }

    /**
     * binds to the path without interfaces and returns an IReference instead of a proxy
     */
    public static IReference bind( String path ) throws RegistryException
    {
        // Interfaces are null here, so the registry must resolve the path without type
        // information.
        return bindRaw( path, null, new Context() );
    }


    /**
     * same as bind() but returns an IReference instead of a proxy
     */
    public static IReference bindRaw( String path, Class[] interfaces, Context context ) throws RegistryException
    {
        // Never wrapped in a RebindingReference, even when path is null, so raw references make a
        // single attempt.
        IReference reference = compoundRegistry.bind( path, interfaces, context );

        if ( reference == null )
        {
            throw new RegistryException( "could not bind to "+path );
        }

        return reference;
    }

    
    /**
     * to publish a service at the specified endpoint.
     * if service is an instance of IService then it is used as the published service.
     * If service is a generic Java object then it is first converted to a service
     * of the default service type, which can be changed by calling
     * Registry.setDefaultServiceType().
     */
    public static void publish( String endpoint, Object service ) throws RegistryException 
    {
        publish( endpoint, service, new Context() );
    }
  
    public static void publish( String endpoint, Object service, Context context ) throws RegistryException 
    {
        // An IService is used as its own context holder; any other object, including a Class, is
        // wrapped by asService.
        IContextHolder contextHolder = (service instanceof IService) ? (IService) service : asService( service );
                    
        //add any service properties
        context.addContext( contextHolder.getContext() );
        // The caller's context, now also holding the service's own properties, replaces the
        // holder's context, so later changes to that Context object are visible to the published
        // service.
        contextHolder.setContext( context );
            
        // A false result, meaning no registry accepted the endpoint, becomes a RegistryException.
        if ( !compoundRegistry.publish( endpoint, contextHolder ) )
        {
            throw new RegistryException( "cannot publish "+service );
        }
    }
 
    public static void publish( String endpoint, Object service, Class type ) throws RegistryException 
    {
        publish( endpoint, service, new Class[]{ type }  );
    }

    public static void publish( String endpoint, Object service, Class type, Context context ) throws RegistryException 
    {
        publish( endpoint, service, new Class[]{ type }, context  );
    }

    public static void publish( String endpoint, Object service, Class[] interfaces ) throws RegistryException 
    {
        publish( endpoint, service, interfaces, new Context() );
    }
    
    public static void publish( String endpoint, Object service, Class[] interfaces, Context context ) throws RegistryException 
    {
        //add the interface classes as a property
        for ( int i=0; i<interfaces.length; i++ )
        {
            // Called once per interface with the same key, so publishing with {Foo.class,
            // Bar.class} adds two "interface" entries to the caller's context before the delegated
            // publish.
            context.addProperty( "interface", interfaces[i].getName() );
        }
        
        publish( endpoint, service, context );
    }
    
    /**
     * removes the service published at path
     */
    public static void unpublish( String path ) throws RegistryException
    {
        if ( !compoundRegistry.unpublish( path ) )
        {
            throw new RegistryException( "cannot unpublish "+path );
        }
    }

    /**
     * creates a new instance of className and publishes it at path. The published class is instantiated using
     * Reflect.newInstance(className)
     */
    public static void publishInstance( String path, String className ) throws InstantiationException, IllegalAccessException, ClassNotFoundException, RegistryException
    {
        // The new instance goes through the same IService check, so a plain class is wrapped in
        // the default service type.
        publish( path, Reflect.newInstance( className ) );
    }

    /**
     * loads className and publishes the class at path with the specified activation mechanism.
     */
    public static void publishInstance( String path, String className, String activation ) throws ClassNotFoundException, RegistryException
    {
        Context context = new Context();
        context.addProperty( "activation", activation );
        
        Class type = ClassLoaders.loadClass( className );
        // The Class object itself is published, not an instance. It is wrapped by asService, and
        // the activation property travels in the context.
        publish( path, type, context );
    }
    
    public static String getDefaultServiceType()
    {
        return defaultServiceType;
    }

    public static void setDefaultServiceType( String defaultServiceType ) throws NoSuchMethodException, ClassNotFoundException
    {
        Registry.defaultServiceType = defaultServiceType;
        // The field changes before the lookup, so a missing class or constructor throws after
        // defaultServiceType already holds the new name.
        defaultServiceCtor = ClassLoaders.loadClass( defaultServiceType ).getConstructor(CTOR_ARGS);
    }

    private static IService asService( Object service ) throws RegistryException
    {
        try
        {
            // Any failure, including an exception thrown inside the service constructor, is
            // rethrown as a RegistryException.
            return (IService) defaultServiceCtor.newInstance( new Object[]{ service } );
        }
        catch ( Exception e )
        {
            throw new RegistryException( e );
        }
    }

    //
    // convenience methods for bind, publish, etc...
    //
    
    public static Object get( String path ) throws RegistryException
    {
        // Reads only through the root directory registry, not the compound one.
        return root.get( path );    
    }
    
    public static Object invoke( String path, String operation, Object[] args ) throws Throwable
    {
        return invoke( path, operation, args, new Context() );
    }
    
    public static Object invoke( String path, String operation, Object[] args, Context context ) throws Throwable
    {
        // Argument types come from the runtime arguments, which the reference uses to pick the
        // operation.
        Class[] classes = Reflect.getClasses( args );        
        // Binds a raw reference on each call, with no proxy and no rebinding, then unwraps the
        // returned Value.
        Value value = bindRaw( path, null, context ).invoke( operation, args, classes, context );
        return value.getObject();        
    }

    public static Object invoke( String path, String operation, String[] args ) throws Throwable
    {
        return invoke( path, operation, args, new Context() );
    }
    
    public static Object invoke( String path, String operation, String[] args, Context context ) throws Throwable
    {
        // String arguments are passed without a class array, leaving conversion to the reference.
        Value value = bindRaw( path, null, context ).invoke( operation, args, context );
        return value.getObject();        
    }

    /**
     * returns the remote path for an instance, looked up either in a local directory or on the named server
     */
    public static String getPath( String serverName, Object instance )
    {
        // A name starting with "/" is a directory path in the root registry, not a server name. A
        // single trailing slash is dropped unless the name is just "/": "/svc/" becomes "/svc",
        // while "/" stays.
        if ( serverName.startsWith( "/" ) )
        {
            if ( serverName.length() > 1 && serverName.endsWith( "/" ) )
            {
                serverName = serverName.substring( 0, serverName.length()-1 );
            }

            try
            {
                IDirectory directory = root.getDirectory( serverName );
                return directory.getPath( instance );
            }
            catch ( Exception e )
            {
                // Any failure, such as no directory at that path, yields null rather than an
                // exception.
                return null;
            }
        }
        else
        {
            // Otherwise the name must match a registered server; unknown names give null.
            IServer server = Servers.getServer( serverName );
            
            if ( server == null ) return null;

            return getPath( server, instance );        
        }        
    }
    
    /**
     * returns the remote path for an instance on the specified server
     */
    public static String getPath( IServer server, Object instance )
    {
        try
        {
            // A server with a null root makes path.length() throw, and the catch below turns that
            // into null.
            String path = server.getRoot();

            if ( path.length() > 1 && path.endsWith( "/" ) )
            {
                path = path.substring( 0, path.length()-1 );
            }
            IDirectory directory = root.getDirectory( path );
        
            // Null means the instance is not in that directory. Otherwise the subpath is spliced
            // onto the server's own path, for example root "/svc/" trimmed to "/svc", then the
            // server path joined with the subpath.
            String subPath = directory.getPath( instance );
        
            if ( subPath == null ) return null;
        
            return Strings.splice( server.getPath().toString(), subPath );
        }
        catch ( Exception e )
        {
            return null;
        }
    }

   /**
     * returns the first remote path found for an instance on any server
     */
    public static String getPath( Object instance )
    {
        // Servers without a root are skipped. The first server, in the order Servers returns them,
        // that yields a path wins.
        IServer[] servers = Servers.getServers();
        
        for ( int i=0; i<servers.length; i++ )
        {
            IServer server = servers[ i ];  
            
            if ( server.getRoot() == null ) continue;
            
            String path = getPath( server, instance );

            if ( path != null )
            {
                return path;
            }
        }
        
        return null;
    }

   /**
     * returns all remote paths for an instance, one for each server that has one
     */
    public static String[] getAllPaths( Object instance )
    {
        IServer[] servers = Servers.getServers();
        // Starts empty, so an instance found on no server gives a zero-length array, never null.
        String[] all = new String[0];
        
        for ( int i=0; i<servers.length; i++ )
        {
            IServer server = servers[ i ];  
            
            if ( server.getRoot() == null ) continue;
            
            String path = getPath( server, instance );

            if ( path != null )
            {
                all = (String[]) ArrayUtil.addElement( all, path );
            }
        }
        
        return all;
    }
}
