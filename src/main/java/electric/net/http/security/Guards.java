package electric.net.http.security;

import electric.security.IGuard;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps resource uris to the guards that protect them.
 */

public class Guards
  implements IGuards
{
 /**
  * empty enumeration
  */
  private static final Enumeration NONE = new Vector().elements();
  
 /**
  * allows resource to be associated with multiple guards
  */
  private Hashtable uriToGuards = new Hashtable();
  

 /**
  * Constructor
  */
  public Guards()
  {}
  
  
 /**
  * return true if there are no guards
  */
  public boolean isEmpty()
    {return uriToGuards.isEmpty();}
  
  
 /**
  * return the guards associated with the resource with
  * provided uri
  @param uri the uri for the resource
  @return an Enumeration of the guards associated with the resource.
  */  
  public synchronized Enumeration getGuards( String uri )
  {
    Vector guards = (Vector) uriToGuards.get( uri );
    
    // One shared empty enumeration is returned when nothing guards the uri.
    return guards == null ? NONE : guards.elements();
  }
  
  
 /**
  * Add a guard to the uri for a resource. A leading / is added to the uri
  * if missing, and a trailing * is removed.
  @param uri the uri for the resource
  @param guard the guard associated with the resource
  */
  public synchronized void addGuard( String uri, IGuard guard )
  {
    if ( !uri.startsWith( "/" ) )
      uri = "/" + uri;
   
    // Only one trailing star is removed; the remaining text is the exact key used by getGuards.
    if ( uri.endsWith( "*" ) )
      uri = uri.substring( 0, uri.length() - 1 );
    
    Vector guards = (Vector) uriToGuards.get( uri );
    
    // Guards accumulate in insertion order; adding the same guard twice stores it twice.
    if ( guards == null )
    {
      guards = new Vector();
      guards.addElement( guard );
      uriToGuards.put( uri, guards );
    }
    else
      guards.addElement( guard );
  }  
}
