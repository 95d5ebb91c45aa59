package electric.net.http;

import electric.security.IGuard;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Guards implements IGuards
  {
  /**
   * One shared empty enumeration is returned for URIs with no guards, so getGuards never returns
   * null.
   */
  static final Enumeration NONE = new Vector().elements();
  
  /**
   * contains a mapping from URI to Guards.  the URI always starts with '/' and has a trailing '*' stripped.
   */
  Hashtable uriToGuards = new Hashtable();
  
  public boolean isEmpty()
    {
    return uriToGuards.isEmpty();
    }
    
  public synchronized Enumeration getGuards( String uri )
    {
    Vector guards = (Vector)uriToGuards.get( uri );
    
    return guards == null ? NONE : guards.elements();                             
    }
  
  public synchronized void addGuard( String uri, IGuard guard  )
    {
    if ( !uri.startsWith( "/" ) )
      uri = "/" + uri;
    
    if ( uri.endsWith( "*" ) )
      uri = uri.substring( 0, uri.length() - 1 );
      
    Vector guards = (Vector)uriToGuards.get( uri );
    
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
