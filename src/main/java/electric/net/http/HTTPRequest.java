package electric.net.http;

import electric.net.channel.IChannel;
import electric.net.http.cookie.Cookies;
import electric.net.http.session.HTTPSession;
import electric.net.http.source.ISource;
import electric.net.servlet.Config;
import electric.net.servlet.ServletRequestDispatcher;
import electric.util.ArrayUtil;
import electric.util.Lex;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.io.Streams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Servlet request view of one HTTP message. The request line and headers are read by readHeader.
 * Parameters are parsed only on first use, and attributes are allocated only on first write.
 */
public final class HTTPRequest extends HTTPOperation implements HttpServletRequest
{
  /**
   * Shared empty table that is never written to. setAttribute swaps in a private table before the
   * first put.
   */
  private static final Hashtable NO_ATTRIBUTES = new Hashtable();
  private static final Hashtable NO_PARAMETERS = new Hashtable();
  /**
   * Empty pair list. A request with no body and no query yields this, and getParameters then
   * returns NO_PARAMETERS.
   */
  private static final String[][] NO_KEY_VALUE_PAIRS = new String[ 0 ][ 0 ];
  
  private String uri;
  private String method;
  private String query;
  private Hashtable attributes;
  private Hashtable parameters;
  private ISource source;
  private HTTPResponse httpResponse;
  private String user;
  private ServletInputStream inputStream;
  private HTTPSession session;
 
  
  /**
   * Creates an empty request without a channel
   */

  public HTTPRequest()
  {  
    // A null parameters field means not parsed yet; getParameters fills it on demand.
    parameters = null;
    attributes = NO_ATTRIBUTES;
  }



  /**
   * Creates a new request with the given channel as its stream
   */

  public HTTPRequest( IChannel channel )
  {  
    super( channel );
    parameters = null;
    attributes = NO_ATTRIBUTES;
  }



  /**
   * Parses header from input stream
   */

  public void readHeader( InputStream istream )
    throws IOException
  {
    // The request line splits on whitespace into method, target and version.
    String requestLine = Streams.readLine( istream ); 
    Lex lex = new Lex( requestLine, " \n\t", 1 );
    
    method = lex.readToken();

    // The query is split off before the uri is decoded, and stays raw for getParameters to decode.
    // For example, "GET /a%20b?x=1%263 HTTP/1.1" gives uri "/a b", query "x=1%263" and version
    // "HTTP/1.1".
    uri = lex.readToken();
    
    int index = uri.indexOf( '?' );        //splits the query string off the uri
    
    if( index!=-1 )
    {
      query = uri.substring( index + 1 );
      uri = uri.substring( 0, index );
    }
    
    uri = HTTPUtil.fromHTTP( uri );
        
    version = lex.readToken();

    // Headers must be read before processContinue, because it checks the Expect header.
    readHeaders( istream );
    processContinue( istream );
  }


  /**
   * Process any Expect: header
   */

  private void processContinue( InputStream istream )
    throws IOException
  {
    // A 100 Continue goes out only when the client sent "Expect: 100-continue" and no body bytes
    // are waiting yet. If bytes are waiting, the client is already sending.
    String expect = getHeader( "Expect" );

    if( expect == null ||                
        !expect.equals( "100-continue" ) ||
        istream.available() > 0 )   //body already arriving, no need to ask for it
    {
      return;
    }
    
    // This is written straight to the channel, ahead of any final response status line.
    OutputStream ostream = channel.getOutputStream();
    ostream.write( IHTTPConstants.CONTINUATION_STATUS );
    ostream.flush();
  }


  /**
   * Write header to output stream
   */

  public void writeHeader( OutputStream stream )
    throws IOException
  {  
    // Writes the request line as method, space, uri, optional "?query", space, version. Headers
    // and a blank line follow.
    stream.write( method.getBytes() );          
    stream.write( ' ' );                        //space
    stream.write( uri.getBytes() );             
    if( query != null )
    {
      stream.write( '?' );                      //question mark (?)
      stream.write( query.getBytes() );         
    }    
    stream.write( ' ' );                        //space
    stream.write( version.getBytes() );         //version
    stream.write( EOL );
    writeHeaders( stream );                     //write http headers
    stream.write( EOL );
  }
  

  //attribute methods

  public synchronized Object getAttribute( String key )
  {
    return attributes.get( key );
  }

  public synchronized Enumeration getAttributeNames()
  {
    return attributes.keys();
  }
  
  public synchronized void removeAttribute( String key )
  {
    attributes.remove( key );
  }

  public synchronized void setAttribute( String key, Object value )
  {
    // Copy-on-write, so the shared empty table stays empty for every other request.
    if( attributes == NO_ATTRIBUTES )
    {
      attributes = new Hashtable();
    }
    
    // A null value removes the attribute, as the Servlet API has it.
    if( value == null )
    {
      attributes.remove( key );
    }
    else
    {
      attributes.put( key, value );
    }
  }


  //parameters
  
  /**
   * gets a request parameter as a String value or null if no parameter
   * was found.
   */

  public String getParameter( String name )
  {
    String values[] = getParameterValues( name );
    // A name with several values yields the first. Every stored array holds at least one value.
    return values==null ? null : values[ 0 ];
  }



 /**
  * gets names of parameters present in the request
  */
  
  public Enumeration getParameterNames()
  {
    return getParameters().keys();
  }

  

 /**
  * returns the values of the given parameter name.  Returns null if parameter wasn't found.
  */
 
  public String[] getParameterValues( String name )
  {
    return (String[])getParameters().get( name );
  }



 /**
  * parses parameters in request object
  */

  private synchronized Hashtable getParameters()
  {
    if( parameters != null )
    {
      return parameters;
    }

    String[][] paramlist = NO_KEY_VALUE_PAIRS;

    try
    {
      //grab parameter string

      if( method.equalsIgnoreCase( "POST" ) &&
          getContentLength() > 0 )
      {
        byte[] content = readContent( getInputStream(), getContentLength() );
        paramlist = HTTPUtil.getParameters( new String( content ) );
      }

      else
      if( query != null )
      {
        paramlist = HTTPUtil.getParameters( query );
      }
    }

    catch( IOException ioe )
    {
      // A read failure is printed and treated as no parameters, because paramlist is left empty.
      ioe.printStackTrace();
    }

    if( paramlist.length == 0 )
    {
      // This is not cached, so parameters stays null.
      return NO_PARAMETERS;
    }
      
    parameters = new Hashtable();
    
    // Pairs with the same name collect in arrival order. For example, two pairs a=1 and a=2 store
    // a → {"1","2"}.
    for( int i=0; i<paramlist.length; i++ )
    {
      String param = paramlist[ i ][ 0 ];
      String value = paramlist[ i ][ 1 ];
      
      String values[] = (String[])parameters.get( param );
      
      if( values == null )
      {
        parameters.put( param, new String[]{ value } );
      } 
      else
      {
        parameters.put( param, ArrayUtil.addElement( values, value ) );
      }
    }
    
    return parameters;
  }


  /**
   * reads the given number of bytes from the stream, growing the buffer
   * only as data actually arrives
   */

  private static byte[] readContent( InputStream istream, int length )
    throws IOException
  {
    // Reads exactly length bytes. The starting capacity is capped at 2048, so a large declared
    // length allocates nothing up front. A length of zero or less returns an empty array.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream( Math.min( length, BUFFER_SIZE ) );
    byte[] buffer = new byte[ BUFFER_SIZE ];
    int remaining = length;

    while( remaining > 0 )
    {
      int count = istream.read( buffer, 0, Math.min( remaining, buffer.length ) );

      // End of stream before length bytes arrive is an error, not a short result.
      if( count == -1 )
      {
        throw new IOException( "unexpected end of stream" );
      }

      bytes.write( buffer, 0, count );
      remaining -= count;
    }

    return bytes.toByteArray();
  }


  //methods for communication within the server
  
  /**
   * gets a request dispatcher for the given url, resolved against
   * the current request uri.
   */

  public RequestDispatcher getRequestDispatcher( String url )
  {
    // A relative url is resolved against the request uri. If the uri ends in "/", the url is
    // spliced onto it; otherwise it is spliced onto Strings.head of the uri up to '/'.
    if( uri.endsWith( "/" ) )
    {
      url = Strings.splice( uri, url );
    }
    else
    {
      url = Strings.splice( Strings.head( uri, '/' ), url );
    }
    
    Config servletConfig = config.getContext().getConfig( url );
    
    // Null when the context maps no servlet to the resolved url.
    if( servletConfig == null )
    {
      return null;
    }
    
    return new ServletRequestDispatcher( servletConfig, url );
  }



  /**
   * gets the request method, GET, POST, HEAD
   */

  public String getMethod()
  {  
    return method;
  }

  public void setMethod( String method )
  {
    this.method = method;
  }


 /** 
  * gets the decoded request URI
  */
 
  public String getRequestURI()
  {
    return uri;
  }

  public void setRequestURI( String uri )
  {
    this.uri = uri;
  }


 /**
  * gets the raw query string
  */

  public String getQueryString()
  {
    return query;
  }

  public void setQueryString( String query )
  {
    this.query = query;  
  }


 /**
  * gets the set of cookies sent in the Cookie header, or null if there is none
  */
 
  public Cookie[] getCookies()
  {
    String cookie = getHeader( "Cookie" );
    return cookie == null ? null : Cookies.getCookies( cookie );
  }


  /**
   * Gets a single cookie by name, or null if it isn't present
   */

   public Cookie getCookie( String name ) {
   		Cookie list[] = getCookies();
   		if( list == null ) return null;
   		
   		// With duplicate names, the first cookie in header order wins.
   		for( int i = 0; i < list.length; i++ )
   			if( list[ i ].getName().equals( name ) ){
   				return list[ i ];
   			}
   			
   		return null;
   }

  /**
   * Adds a cookie to the list of cookies.
   * @see javax.servlet.http.Cookie
   */

   public void addCookie( Cookie cookie ){
   		// Version 0 becomes a plain name=value Cookie header. Any other version goes to
   		// addCookie1, which adds nothing.
   		int version = cookie.getVersion();
   		if( version == 0 ){
   			addCookie0( cookie );
   		}
   		else{
   			addCookie1( cookie );
   		}
   	}

   /**
    * Adds a version 0 cookie as a Cookie header; version 1 cookies are not added.
    * @see javax.servlet.http.Cookie
    */

   void addCookie0( Cookie cookie ) {
		addHeader( "Cookie", cookie.getName() + "=" + cookie.getValue() );
   }
   void addCookie1( Cookie cookie ) {
   }
 
 /**
  * Returns true or false depending on whether or not the requested session ID is valid.
  * This is unimplemented at this time, returns false.
  */

  public boolean isRequestedSessionIdValid()
  {
    return false;
  }



 /**
  * True if the session id associated with this request was found in the uri
  * NOTE: Unimplemented
  */
  
  public boolean isRequestedSessionIdFromURL()
  {
    return false;
  }
  


 /**
  * True if the session id associated with this request was found in the uri
  * NOTE: Unimplemented
  */
  
  public boolean isRequestedSessionIdFromUrl()
  {
    return false;
  }
  


 /**
  * True if the session id associated with this request was found in a
  * cookie.
  * NOTE: Unimplemented, always returns true
  */
  
  public boolean isRequestedSessionIdFromCookie()
  {
    return true;
  }
  

  /**
   * Unimplemented, returns null
   */

  public String getRequestedSessionId()
  {
    return null;
  }



 /**
  * Gets the current session of this request or creates a new one if one was
  * not associated with this context.
  */
 
  public HttpSession getSession()
  {
    return getSession( true );
  }
  
  /**
   * Lookup order is the cached session, then the GLUE-Session cookie, then a new session if create
   * is true. Returns null when create is false and no session is found.
   */
  public synchronized HttpSession getSession( boolean create )
  {
    if( session != null )
    {
      return session;
    }
    
    Cookie cookie = getCookie( "GLUE-Session" );
    
    HTTPContext servletContext = ((HTTPContext)config.getContext());
 
    if( cookie != null )
    {
      session = servletContext.getSession( cookie.getValue() );
    }
    
    if( session != null )
    {
      // Marks an existing session as used by this request.
      session.accessed();
    } 
    else 
    if( create )
    {
      // Sending the new id needs httpResponse, which the HTTPResponse constructor sets through
      // setHTTPResponse.
      session = servletContext.newSession();

      Cookie sessionCookie = new Cookie( "GLUE-Session", session.getId() );
      // Version 0 makes HTTPResponse.addCookie send it as Set-Cookie rather than Set-Cookie2.
      sessionCookie.setVersion(0);      
      sessionCookie.setPath( config.getContext().getPath() );               //cookie is scoped to the context path
      // The cookie lifetime matches the session's inactivity timeout.
      sessionCookie.setMaxAge( session.getMaxInactiveInterval() );
      
      httpResponse.addCookie( sessionCookie );
    }
    
    return session;
  }


  //roles

  /**
   * gets the name of the user associated with this request, or null if none was set
   */
  
  public String getRemoteUser()
  {
    return user;
  }

  public void setRemoteUser( String name )
  {
    this.user = name;
  }

    
  /**
   * checks the context realm's roles for the current user
   */

  public boolean isUserInRole( String role )
  {
    if( user == null )
    {
      return false;
    }
    
    // Roles come from the context realm; a null list means the user has no roles.
    String roles[] = ((HTTPContext)config.getContext()).getRealm().getRoles( user );
    if( roles == null )
    {
      return false;
    }
    
    for( int i=0; i< roles.length; i++ )
    {
      if( role.equals( roles[ i ] ))
      {
        return true;
      }
    }

    return false;
  }


  /**
   * gets the user principal from the context realm, or null if there is no user
   */
  
  public Principal getUserPrincipal()
  {
    if( user == null )
    {
      return null;
    }
    
    return ((HTTPContext)config.getContext()).getRealm().getPrincipal( user );
  }
 

  /**
   * gets type of authorization used for this request
   */

  public String getAuthType()
  {
    return ((HTTPContext)config.getContext()).getAuthMethod();  
  }
  
  
  
  //information on servlet pathing
  
  /**
   * gets the context path of the request URI.
   */

  public String getContextPath()
  {
    return config.getContext().getPath();
  }



 /**
  * gets the servlet path of this request.  The servlet path excludes context path
  */
 
  public String getServletPath()
  {
    return config.getServletPath( getRequestURI() );
  }
  

  
  /**
   * gets the portion of the request URI not part of the servlet path of context path
   */
  
  public String getPathInfo()
  {
    String uri = getRequestURI();
    String context = getContextPath();
    String servlet = getServletPath();
    
    // The root context "/" adds nothing to the offset. For example, context "/ctx", servlet "/svc"
    // and uri "/ctx/svc/extra" give loc 8 and path info "/extra".
    int loc = context.equals( "/" ) ? servlet.length() : context.length() + servlet.length();
    
    if( loc > uri.length() )
    {
      return "";
    }
    
    // With loc of 0 or 1, the whole uri is returned.
    if( loc > 1 )
    {
      uri = uri.substring( loc );
    }
    
    return uri;
  }


  /**
   * gets the real path of this request or null if the context doesn't
   * map onto the local file path.
   */

  public String getRealPath( String path )
  {
    return config.getContext().getRealPath( path );
  }



 /**
  * gets the path info resolved to a real path by the context
  */
  
  public String getPathTranslated()
  {
    return config.getContext().getRealPath( getPathInfo() );
  }



  //socket related methods

  /**
   * gets the host IP of the machine the request came in from
   */
  
  public String getRemoteAddr()
  {
    // The raw host from the channel, with no name lookup.
    return channel.getRemoteXURL().getHost();
  }



 /**
  * gets the remote host name
  */
 
  public String getRemoteHost()
  {
    // Does a DNS lookup on every call, which may block.
    return getHostName( channel.getRemoteXURL() );
  }



  /**
   * gets the name of the scheme used to make this request (ie. http)
   */

  public String getScheme()
  {
    return isSecure() ? "https" : "http";
  }


  
  /**
   * gets the host name of the server that handled this request..  This method calls 
   * InetAddress.getHostName() to try and get a resolved host name.
   */

  public String getServerName()
  {
    return getHostName( channel.getLocalXURL() );
  }
  


  /**
   * gets the port this request came in on
   */
  
  public int getServerPort()
  {
    return channel.getLocalXURL().getPort();
  }



  /**
   * returns true if this was the request was over a secure line
   */
  
  public boolean isSecure()
  {
    // Secure only when the local channel's protocol is "ssl".
    return channel.getLocalXURL().getProtocol().equals( "ssl" );
  }



  /**
   * gets the request protocl "HTTP/1.0 or HTTP/1.1"
   */
  
  public String getProtocol()
  {
    return version;
  }
  
  
  
  /**
   * attempts to resolve a hostname by XURL.  To do so we call InetAddress.getByName( name )
   * to resolve the proper IP address.  Then we call InetAddress.getHostName() to try and get 
   * resolved host name.  If anything is thrown we use the host name we extracted before
   * any lookup.
   */
  
  String getHostName( XURL xurl )
  {
    try
    {
      // Any Throwable from the lookup, including unknown hosts, falls back to the unresolved host
      // string.
      return InetAddress.getByName( xurl.getHost() ).getHostName();
    }
    catch( Throwable e )
    {
      // Just return what we had
      return xurl.getHost();
    }
  }
  
  
   
  //stream access

  /**
   * gets the input stream of the request message, created once and reused
   */
  
  public ServletInputStream getInputStream() throws IOException
  {
    // One stream per request, so repeated calls share a single read position in the body.
    if( inputStream != null ){
      return inputStream;
    }
      
    return inputStream = new ServletInput( getMessageInputStream() );
  }


 /**
  * gets a buffered reader that wraps the channel input stream
  */
 
  public BufferedReader getReader() throws IOException
  {
    if( inputStream != null )
    {
      throw new IllegalStateException( "cannot call getReader, ServletInputStream already obtained" );
    }
    
    // Reads the channel stream directly, decoded with the request character encoding.
    return new BufferedReader( new InputStreamReader( channel.getInputStream(), getCharacterEncoding() ) );    
  }

  
  
  //source related stuff
  
  /**
   * sets the HTTPResponse object that came out of this request.
   */
  
  public void setHTTPResponse( HTTPResponse httpResponse )
  {
    this.httpResponse = httpResponse;
  }
  
  
  
  /**
   * sets the request source.  This method also sets the 
   * content length header.
   */
  
  public void setSource( ISource source )
  {
    this.source = source;
    // Keeps Content-Length in step with the new source.
    setContentLength( source.getLength() );
  }

  
 
  /**
   * gets the data source of this request.
   */
 
  public ISource getSource()
  {
    return source;
  }
  


  /**
   * writes the request source onto the message output stream
   */
  
  public void writeSource() throws IOException
  {
    if( source == null )
    {
      return;
    }
    
    source.write( getMessageOutputStream() );
  }



  //more source-based

  /**
   * checks if is okay to resend source, source must be null or resendable
   */
  
  public boolean canResendSource()
  {
    return source == null || source.canResend();
  }

}
