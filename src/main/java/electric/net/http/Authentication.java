/*
 * Adds and checks HTTP Basic authentication headers. On the client side, preAuthenticate adds
 * Proxy-Authorization and Authorization headers before a request is sent, using context
 * properties, system properties or the realm cache. postAuthenticate reads WWW-Authenticate
 * challenges from a response, records which realm guarded the request URI and adds credentials for
 * another attempt. The realm cache is static and shared by every request, so one challenge lets
 * later requests to the same server and URI prefix carry credentials from the start. On the server
 * side, getAuthorizedUsers decodes incoming Authorization headers and checks them against a realm.
 */
package electric.net.http;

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
 * This class handles authentication.
 *
 */
final class Authentication implements IHTTPConstants
  {
  /**
   * maps a server url to a table of request uri prefixes and their realm names
   */
  final static Hashtable realmCache = new Hashtable();
                                                                                            
  /**
   * Synchronized so that two threads adding the first entry for one server cannot each create an
   * inner table and lose one. A later realm for the same request URI replaces the earlier one.
   */
  static synchronized void updateRealmCache( XURL xurl, String requestURI, String realm )
    {
    Hashtable uriToRealm = (Hashtable)realmCache.get( xurl );
    
    if ( uriToRealm == null )
      realmCache.put( xurl, uriToRealm = new Hashtable() );
    
    uriToRealm.put( requestURI, realm );
    }
  
  static void preAuthenticate( HTTPRequest request, XURL xurl, XURL proxy, Context context )
    {
    if ( proxy != null )
      {
      String[] proxyCredentials = getProxyCredentials( context );
      
      if ( proxyCredentials != null )
        proxyAuthenticate( request, proxyCredentials[0], proxyCredentials[1] );
      }
    
    // Explicit authUser credentials in the context take precedence over the realm cache, and the
    // method stops once they are added.
    String userName = (String)context.getProperty( "authUser" );
    
    if ( userName != null )
      {
      authenticate( request, userName, (String)context.getProperty( "authPassword" ) );
      return;
      }
    
    // Exits cheaply before the per-server lookup when no challenge has been recorded yet.
    if ( realmCache.isEmpty() )
      return;
    
    Hashtable uriToRealm = (Hashtable)realmCache.get( xurl );
    
    if ( uriToRealm == null )
      return;
    
    for ( Enumeration en = uriToRealm.keys();
          en.hasMoreElements(); )
      {
      String requestURI = (String)en.nextElement();
      
      // Cached URIs are matched as prefixes, so a realm recorded for "/secure/" also covers
      // "/secure/report". If Login has no credentials for a matching realm, the method returns
      // without checking the remaining prefixes.
      if ( request.getRequestURI().startsWith( requestURI ) )
        {
        String[] credentials = Login.getCredentials( (String)uriToRealm.get( requestURI ) );
      
        if ( credentials == null )
          return;
        
        authenticate( request, credentials[0], credentials[1] );
        }
      }
    }
    
  /**
   * Checks to see if a WWW-Authenticate header is present in the response and if so, 
   * updates the realm cache and then tries to authenticate the request.
   * 
   */
  static void postAuthenticate( HTTPRequest request, XURL xurl, HTTPResponse response ) throws SecurityException
    {
    for ( Enumeration authenticate = ((HTTPMessage)response).getHeaders( "WWW-Authenticate" );
          authenticate.hasMoreElements(); )
      {
      //
      // e.g., WWW-Authenticate: Basic realm="Secure Area"
      //
      StringTokenizer st = new StringTokenizer( (String)authenticate.nextElement(), " =" );
    
      // Tokens are split on spaces and '='. A challenge Basic realm="Secure" gives Basic, realm
      // and "Secure", and dropping the first and last characters of the third token leaves the
      // realm name Secure.
      String format = st.nextToken();
      
      String realmName = st.nextToken();
      realmName = st.nextToken();
      realmName = realmName.substring( 1, realmName.length() - 1 );
      
      // A set request.user means credentials were already sent with this request, so a new
      // challenge is reported as a failure instead of being retried endlessly.
      if ( request.user != null )
        //
        // we have previously authenticated but server has rejected us so bail
        //
        throw new SecurityException( "no credentials for realm " + realmName );
      
      String[] credentials = Login.getCredentials( realmName );
      
      if ( credentials == null )
        throw new SecurityException( "no credentials for realm " + realmName );
        
      // Recording the URI lets preAuthenticate send credentials on the next request to this prefix
      // without waiting for a challenge.
      updateRealmCache( xurl, request.getRequestURI(), realmName );
      
      authenticate( request, credentials[0], credentials[1] );
      }
    }
    
  /**
   * Returns the user names identified by the Authorization headers in the given request.
   */
  public static String[] getAuthorizedUsers( HTTPRequest request, IRealm realm )
    {
    // Starts empty, so a request with no valid Authorization header returns a zero-length array
    // rather than null.
    String[] users = new String[0];
    
    for ( Enumeration en = ((HTTPMessage)request).getHeaders( "Authorization" );
          en.hasMoreElements(); )
      {
      String header = (String)en.nextElement();

      StringTokenizer st = new StringTokenizer( header );

      // a header without credentials, or whose credentials have no colon, authorizes no one
      if ( st.countTokens() < 2 )
        continue;

      String format = st.nextToken();

      String token = new String( Base64.fromBase64( st.nextToken() ) );
      
      // Splitting at the first colon keeps any colons in the password: "user:pa:ss" gives user
      // "user" and password "pa:ss".
      int j = token.indexOf( ':' );
      if ( j == -1 )
        continue;
      String userName = token.substring( 0, j );
      String password = token.substring( j+1, token.length() );
      
      if ( realm.authenticate( userName, password ) )
        {
        // With several valid headers, request.user ends as the last user that authenticated, while
        // the array holds all of them in header order.
        request.user = userName;
        users = (String[])ArrayUtil.addElement( users, userName );
        }
      }
    
    return users;
    }
    
  static void authenticate( HTTPRequest request, String username, String password )
    {
    // getBytes() uses the platform default charset, so non-ASCII names or passwords may encode
    // differently from one platform to another.
    String token = Base64.toBase64( ( username + ':' + password ).getBytes() );     
    
    ((HTTPMessage)request).addHeader( "Authorization", "Basic " + token );
    }

  static void proxyAuthenticate( HTTPRequest request, String username, String password )
    {
    String token = Base64.toBase64( ( username + ':' + password ).getBytes() );
    
    ((HTTPMessage)request).addHeader( "Proxy-Authorization", "Basic " + token );
    }

  static String[] getProxyCredentials( Context context )
    {
    // Context properties take precedence over the http.proxyUser and http.proxyPassword system
    // properties. The password in the returned pair is null when only the user is set.
    String proxyUser = (String)context.getProperty( "proxyUser" );
      
    if ( proxyUser != null )
      {
      String proxyPassword = (String)context.getProperty( "proxyPassword" );
      return new String[] {proxyUser, proxyPassword};
      }
    
    //
    // consult system properties
    //
    proxyUser = System.getProperty( "http.proxyUser" );
    
    if ( proxyUser == null )
      return null;
    
    String proxyPassword = System.getProperty( "http.proxyPassword" );
    return new String[] {proxyUser, proxyPassword};
    }
  }
