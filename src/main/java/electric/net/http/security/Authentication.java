/*
 * Builds HTTP Basic credentials on the client and checks them on the server. preAuthenticate adds
 * a Proxy-Authorization header when a proxy is given, then an Authorization header from the
 * authUser property or, failing that, from Login for each cached realm covering the request URI.
 * postAuthenticate reads WWW-Authenticate challenges from a response, records each realm in
 * realmCache under the server XURL and request URI, and adds credentials, so later preAuthenticate
 * calls to that server and path send them up front. getAuthorizedUsers decodes incoming
 * Authorization headers and checks each against an IRealm.
 */
package electric.net.http.security;

import electric.net.http.HTTPRequest;
import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.security.IRealm;
import electric.security.Login;
import electric.util.ArrayUtil;
import electric.util.Base64;
import electric.util.Context;
import electric.util.XURL;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class is used by both the client and server 
 * to deal with user authentication
 */ 
public final class Authentication
  implements IHTTPConstants
{
  /**
   * Maps a server XURL to a Hashtable from request URI to realm name; shared by all callers in the
   * process.
   */
  private static final Hashtable realmCache = new Hashtable();
  
  
 /**
  * cache the realm and uri, so subsequent client requests
  * will contain credentials
  */
  private static synchronized void updateRealmCache( XURL xurl, String uri, String realm )
  {
    Hashtable realms = (Hashtable) realmCache.get( xurl );
    
    if ( realms == null )
      realmCache.put( xurl, realms =  new Hashtable() );
    
    realms.put( uri, realm );
  }
  

 /**
  * add credentials if necessary
  */
  public static void preAuthenticate( HTTPRequest request, XURL xurl, XURL proxy, Context props )
  {
    if ( proxy != null )
    {
      String proxyCredentials[] = getProxyCredentials( props );
    
      if ( proxyCredentials != null )
        proxyAuthenticate( request, proxyCredentials[0], proxyCredentials[1] );
    }

    // An explicit authUser takes precedence, and the realm cache is then not consulted at all.
    String authUser = (String) props.getProperty( "authUser" );
    
    if ( authUser != null )
    {
      String authPassword = (String) props.getProperty( "authPassword" );
      authenticate( request, authUser, authPassword );
    }
    else
    {
      if ( realmCache.isEmpty() )
        return;

      Hashtable realms = (Hashtable) realmCache.get( xurl );

      if ( realms == null )
        return;

      for ( Enumeration uris = realms.keys(); uris.hasMoreElements(); ) 
      {
        String uri = (String) uris.nextElement();

        // Prefix match: a cached "/svc" covers "/svc/a". Each matching entry adds its own
        // Authorization header, and the scan stops at the first matching realm that Login has no
        // credentials for.
        if ( request.getRequestURI().startsWith( uri ) )
        {
          String realm = (String) realms.get( uri );
          String credentials[] = Login.getCredentials( realm );
          
          if ( credentials == null )
            break;
          
          authenticate( request, credentials[0], credentials[1] );
        }
      }
    }
  }
  
  
 /**
  * attempt to authenticate, if neccessary and authenticators are available
  */
  public static void postAuthenticate( HTTPRequest request, XURL xurl, HTTPResponse response )
    throws SecurityException
  {
    Enumeration challenges = response.getHeaders( "WWW-Authenticate" );

    if ( ! challenges.hasMoreElements() )
      return;
  
    while ( challenges.hasMoreElements() )
    {
      String challenge = (String) challenges.nextElement();
      // Splits on spaces and '=' so that Basic realm="users" yields "Basic", "realm" and the
      // quoted value; the challenge needs at least three such tokens.
      StringTokenizer st = new StringTokenizer( challenge, " =" );
      String scheme = st.nextToken(); // scheme
      String key = st.nextToken();
      String realmValue = st.nextToken();
      // Drops the first and last characters, the quotes, leaving users.
      String realm = realmValue.substring( 1, realmValue.length() - 1 );
      
      // A request that already has a remote user is not retried; the challenge is treated as a
      // failure.
      if ( request.getRemoteUser() != null )
        throw new SecurityException( "no credentials for realm " + realm );
    
      String credentials[] = Login.getCredentials( realm );
      
      if ( credentials == null )
        throw new SecurityException( "no credentials for realm " + realm );
        
      // The realm is cached before the header is added, so requests whose URI starts with this one
      // get credentials without a new challenge.
      updateRealmCache( xurl, request.getRequestURI(), realm );
      
      authenticate( request, credentials[0], credentials[1] );
    }
  }
  

 /**
  * return all the users authenticated from using the realm
  */
  public static String[] getAuthorizedUsers( HTTPRequest request, IRealm realm )
  {
    String authorized[] = {};
    Enumeration authentications = request.getHeaders( "Authorization" );
    
    while ( authentications.hasMoreElements() )
    {
      String authentication = (String) authentications.nextElement();
      StringTokenizer st = new StringTokenizer( authentication );

      // A header without credentials, or whose credentials have no colon, authorizes no one.
      if ( st.countTokens() < 2 )
        continue;

      st.nextToken(); // authentication scheme;
      
      // The second token is the Base64 of login:password, decoded with the platform default
      // charset.
      authentication = new String( Base64.fromBase64( st.nextToken() ) );

      // Splits at the first colon only, so "u:a:b" gives login u and password a:b.
      int i = authentication.indexOf( ':' );
      if ( i == -1 )
        continue;
      String login = authentication.substring( 0, i );
      String password = authentication.substring( i + 1 );
      
      if ( realm.authenticate( login, password ) )
      {
        // Each accepted login overwrites the remote user, so the last one accepted stays set.
        request.setRemoteUser( login );
        authorized = (String[]) ArrayUtil.addElement( authorized, login );
      }
    }
    
    return authorized;
  }
  

 /**
  * used when performing client authentication
  */
  private static void authenticate( HTTPRequest request, String username, String password )
  {
    // The login and password are joined by a colon and encoded with the platform default charset.
    String usernamePassword = Base64.toBase64( (username + ":" + password).getBytes() );
    
    request.addHeader( "Authorization", "Basic " + usernamePassword );
  }

  
 /**
  * used when performing proxy authentication
  */
  public static void proxyAuthenticate( HTTPRequest request, String username, String password )
  {
    String usernamePassword = Base64.toBase64( (username + ":" + password).getBytes() );
    
    request.addHeader( "Proxy-Authorization", "Basic " + usernamePassword );
  }
  

 /**
  * generate proxy credentials
  */
  public static String[] getProxyCredentials( Context props )
  {
    String username = (String) props.getProperty( "proxyUser" );
    
    if ( username != null )
    {
      String password = (String) props.getProperty( "proxyPassword" );

      return new String[]{ username, password };
    }
    else
    {
      // System properties are read only when the context has no proxyUser; the password may then
      // be null.
      username = Context.getSystemProperty( "http.proxyUser" );
      
      if ( username == null )
        return null;
      
      String password = Context.getSystemProperty( "http.proxyPassword" );
      
      return new String[]{ username, password };
    }
  }
}
