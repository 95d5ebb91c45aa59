/*
 * Routes each request under this context's path to the Config matched for the rest of the URI, but
 * only after every guard registered on a prefix of that URI has accepted one of the request's
 * authenticated users. After the Config runs, two cases become a redirect to a registered error
 * page under the context path: a non-200 status, or a ServletException whose exact class name has
 * a page. Sessions live in a table keyed by id. The constructor also hands that table to a
 * scheduled SessionReaper, so sessions created here and sessions reaped there share one map.
 */
package electric.net.http;

import electric.net.http.get.HTTPGetServlet;
import electric.net.http.security.Authentication;
import electric.net.http.security.Guards;
import electric.net.http.security.IGuards;
import electric.net.http.session.HTTPSession;
import electric.net.servlet.Config;
import electric.net.servlet.Context;
import electric.security.IGuard;
import electric.security.IRealm;
import electric.security.IsAuthenticated;
import electric.session.SessionReaper;
import electric.util.Strings;
import electric.util.io.Streams;
import electric.util.thread.Scheduler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public final class HTTPContext extends Context implements IHTTPConstants 
{

   /**
    * Shared empty vector whose enumeration is returned whenever a path needs no guard checks, so
    * callers always get a non-null enumeration.
    */
   private static final Vector NO_GUARDS = new Vector();
   
   /**
    * map sessionId -> session
    */
   private Hashtable idToSession = new Hashtable();  
   
   /** map exception class name -> error page */ 
   private Hashtable exceptionTypes = new Hashtable(); 
   
   /** map error code -> error page */
   private Hashtable errorCodes = new Hashtable();
   
   /** the guards attached to this context */
   private IGuards guards = new Guards();
   
   // http get servlet
   private HTTPGetServlet httpGet = new HTTPGetServlet();

    /**
     * associated realm
     */
    private IRealm realm;
    
    /**
     * authentication method
     */
    private String authMethod;
   
  /**
   * instantiate a Context with specified path and no guards
   */
   public HTTPContext( String path )
   {
      this( path, new Guards() );
   }
  
  /**
   * instantiate a Context with specified path and guards
   */
   public HTTPContext( String path, IGuards guards )
   {
      super( path );      
      this.guards = guards;
      // Each context registers its own reaper task over the same idToSession table that newSession
      // fills, and the identity hash in the name keeps task names apart for different contexts.
      Scheduler.getShared().addTask( "session reaper " + System.identityHashCode( this ), new SessionReaper( idToSession ) );
   }
   
  /**
   * route the request to the config instance that can handle the request
   */
   public Config service( String uri, ServletRequest req, ServletResponse res )
      throws IOException, ServletException
   {
      HTTPRequest request = (HTTPRequest)req;
      HTTPResponse response = (HTTPResponse)res;

      // Strips the context path so Configs are matched relative to it, e.g. path "/app" turns
      // "/app/echo" into "/echo"; the root path "/" has length 1 and leaves the URI whole.
      if (getPath().length() > 1)  uri = uri.substring( getPath().length() ); 
   
      Config config = matchConfig( uri );
      
      // With no matching Config a 404 is sent and null returned, so no guard check or session load
      // happens.
      if (config == null){
    	  response.sendError(HttpServletResponse.SC_NOT_FOUND,"cannot find " + uri);
    	  return null;
      }

      // Authorization runs before the Config is attached; on refusal authorize has already written
      // a 401 with a challenge, and the request ends here with null.
      if (authorize( request, response, uri )){
    	  request.setConfig( config  );
    	  response.setConfig( config );
      } else{
    	  return null;
      }   
      // Passing false only loads a session the request already refers to and never creates one.
      request.getSession(false); // load session if present
      try {
    	  config.service( request, response ); 
    	  // Any status other than 200, including redirects, is looked up in errorCodes; with no
    	  // page registered the Config's own response stands.
    	  if (response.getStatus() != HttpURLConnection.HTTP_OK){
    		  String errorPage = getErrorPage(response.getStatus());
    		  if (errorPage != null){
    			  response.sendRedirect(Strings.splice(getPath(),errorPage));
    		  }
    	  }
      }
      catch (ServletException se){
    	  // The lookup uses the exact runtime class name, so a page registered for a superclass of
    	  // the thrown exception is not found and the exception propagates.
    	  String errorPage = getErrorPage(se.getClass().getName());
    	  if (errorPage != null){
    		  response.sendRedirect(Strings.splice(getPath(),errorPage));
    	  } else {
    		  throw se;
    	  }
      }

      return config;
   }

   /**
    * get the servers type
    */
    public String getServerInfo(){
        return SERVER_TYPE;
    }
    
  /**
   * get the underlying web server 
   */
   public WebServer getWebServer(){ 
      return (WebServer)getContainer().getEnvironment(); 
   }

  /**
   * set context path
   */
    public void setPath( String path ){
        super.setPath( path );        

        // The http-get servlet is mounted under the empty pattern only when a document base is
        // set, and only after super.setPath, so it gets the new path.
        if ( getDocBase() != null ){
          // use the doclet path
            httpGet.setContextPath( path );

          // add the doclet
            addConfig( "", new Config( "http-get", httpGet ) );
        }
    }
   
  /**
   * return the session that has the specified session id
   */
   public HTTPSession getSession( String id ){
      return (HTTPSession)idToSession.get( id );
   }
   
  /**
   * remove specified session 
   */
   public HTTPSession removeSession( String id ){
      return (HTTPSession)idToSession.remove( id );
   }
   
  /**
   * create a new session that has a unique id
   */
   public HTTPSession newSession()
   {
      HTTPSession session = new HTTPSession( this );
      // Once stored, the session is visible to getSession and to the reaper; an entry already
      // stored under the same id would be replaced.
      idToSession.put( session.getId(), session );
      return session;
   }
      
  /**
   * add the specified welcome file to the doclet
   */
   public void addWelcomeFile( String welcomeFile )
   {
      httpGet.addWelcomeFile( welcomeFile );
   }

  /**
   * remove the specified welcome file from the doclet
   */
   public void removeWelcomeFile( String welcomeFile )
   {
      httpGet.removeWelcomeFile( welcomeFile );
   }
   
  /**
   * add the error page (file) for the specified exception type
   */
   public void addErrorPage( String exceptionType, String errorPage ){
      exceptionTypes.put( exceptionType, errorPage );
   }
   
   /**
    * get the error page (file) for the specified exception type
    */
   public String getErrorPage( String exceptionType ){
      return (String)exceptionTypes.get( exceptionType );
   }
   
  /**
   * add the error page for the specified result
   */
   public void addErrorPage( int errorCode, String errorPage )
   {
      // Hashtable compares Integer keys by value, so the new Integer built in getErrorPage finds
      // this entry.
      errorCodes.put( new Integer(errorCode), errorPage );
   }
   
  /**
   * return the errorpage for the resulting error code
   */
   public String getErrorPage( int errorCode )
   {
      return (String)errorCodes.get( new Integer(errorCode) );
   }
   
    /**
     * set the realm for the context
     */
    public void setRealm( IRealm realm ){
        this.realm = realm;
    }
    
    /**
     * get the realm for the context
     */
    public IRealm getRealm(){
        return realm;
    }

    /**
     * get the authentication method for the context
     */
    public String getAuthMethod(){
        return authMethod;
    }
    
    /**
     * set the authentication method for the context
     */
    public void setAuthMethod( String authMethod ){
        this.authMethod = authMethod;
    }

   //-------------------------------------------------------------------------
   // Guards
   //-------------------------------------------------------------------------
   private boolean authorize( HTTPRequest request, HTTPResponse response, 
      String uri ) throws IOException{
      Enumeration e = getAllGuards( uri );
      // With no guards on the URI, neither the realm nor the request's credentials are consulted.
      if ( !e.hasMoreElements() ){
          return true;
      }
        
      // Every guard on the path must be satisfied, each by at least one of these users; the first
      // refusal ends the loop.
      String[] users = Authentication.getAuthorizedUsers( request, realm );
        
      while ( e.hasMoreElements() ){
         IGuard guard = (IGuard)e.nextElement();

         if ( !isAuthorized( guard, users ) ){
          // drain the remaining input stream, if the request has a body
            if ( request.getContentLength() > 0 )
               Streams.readFully( request.getInputStream(), request.getContentLength() );

            // The refusal carries a Basic challenge named after the realm and an empty body.
            response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
            response.addHeader( "WWW-Authenticate", "Basic realm=\"" + realm.getName() + "\"" );            
            response.setContentLength( 0 );
            return false;
         }
      }

      return true;        
   }
   
  /**
   * return the guards we need to check for the specified path
   */
   public synchronized Enumeration getGuards( String path )
   {
      return guards.getGuards( path );
   }
   
  /**
   * return all the guards we need to check for the specified path
   */
   public synchronized Enumeration getAllGuards( String path )
   {
      // Paths ending in ".wsdl" are never guarded, whatever guards are registered.
      if ( guards.isEmpty() || path.endsWith(".wsdl") )
         return NO_GUARDS.elements();
         
      Vector list = null;
      StringBuffer buffer = new StringBuffer();
      // Guards are collected for every prefix, with and without the trailing slash, e.g. "/a/b.x"
      // checks "/", "/a", "/a/" and then "/a/b.x" in that order, so guards on outer paths come
      // first.
      for ( int i=0; i<path.length(); i++ )
      {
         char c = path.charAt(i);
         if ( c == '/' && i > 0 )
            list = addGuards( list, buffer.toString() );
            
         buffer.append( c );
         
         if ( c == '/' || i == path.length()-1 )
            list = addGuards( list, buffer.toString() );
      }
      
      // list stays null when no prefix had a guard, so the shared empty enumeration is returned.
      if ( list == null )
         return NO_GUARDS.elements();
      else
         return list.elements();
   }
   
   /**
    * Creates the result vector only once a prefix yields a guard, and appends guards in the order
    * getGuards returns them.
    */
   private Vector addGuards( Vector list, String path )
   {
      Enumeration e = getGuards(path);
      if ( e.hasMoreElements() )
      {
         if ( list == null )
            list = new Vector();
            
         while ( e.hasMoreElements() )
            list.addElement( e.nextElement() );
      }
      
      return list;
   }
   
  /**
   * any request from the specified path should be checked for
   * basic authentication.
   */
   public synchronized void addGuard( String path )
   {
      addGuard( path, new IsAuthenticated() );
   }
   
  /**
   * any operation from the specified path should be checked for
   * authorization.
   */
   public synchronized void addGuard( String path, IGuard guard )
   {
      guards.addGuard( path, guard );
   }
   
   /**
    * guard.check signals refusal with SecurityException; the first user that passes decides, and
    * an empty users array always fails.
    */
   private boolean isAuthorized( IGuard guard, String[] users ){
      for ( int i=0; i<users.length; i++ ){         
         try
         {
            guard.check( realm, users[i] );
            return true;
         }
         catch ( SecurityException ex )
         {}
      }
      
      return false;
   }
  
}
