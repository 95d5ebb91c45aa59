package electric.net.http.router;

import electric.net.http.HTTPRequest;
import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.net.http.channel.Channels;
import electric.net.socket.SocketChannel;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards incoming HTTP requests to the server of a matching route
 */
public final class HTTPRouter
  implements IHTTPConstants
{
  private static final long ROUTE_EVENT = Log.getCode( "ROUTE" );
  private static final int BUFFER_SIZE = 16 * 1024;
  
  /**
   * Maps a URI pattern to the target XURL; the table is returned live by getRoutes.
   */
  private final Hashtable routes;


  /**
   * Constructor
   */
  public HTTPRouter()
  {
    routes = new Hashtable();
  }
  

/**
 * Adds a route for URLs that match the pattern.
 * A route is a fully qualified URL.
 * The file portion of the URL replaces the matched pattern in the URI.
 */
  public void addRoute( String pattern, String route )
    throws MalformedURLException
  {
    routes.put( pattern, new XURL( route ) );
  }


  public void removeRoute( String pattern )
  {
    routes.remove( pattern );
  }


  public Hashtable getRoutes()
    {return routes;}


 /**
  * Returns whether this server is routing or not.
  */
  public boolean isRouting()
    {return routes.size() > 0;}


 /**
  * Perform routing.
  * Return true if the request was routed.
  */
  public boolean routes( HttpServletRequest request, HttpServletResponse response )
    throws IOException
  {
    String requestURI = request.getRequestURI();
    String pattern = getPattern( requestURI );
    
    // check for route
    if ( pattern == null )
      return false;
    
    XURL route = (XURL) routes.get( pattern );

    // perform routing
    String routeURI = null;
    HTTPRequest httpRequest = null;
    // With no file in the route, the URI is forwarded unchanged.
    if ( route.getFile() == null )
      routeURI = request.getRequestURI();
    else
      routeURI = Strings.splice( route.getFile(), request.getRequestURI().substring( pattern.length() ) );
          
    //------ get the host and port to route to
    XURL to = HTTPUtil.getTCPXURL( route );

    if ( Log.isLogging( ROUTE_EVENT ) )
      Log.log( ROUTE_EVENT, "route request from " + request.getRequestURI() + " to " + to + routeURI );
    
    //------ create http message to forward request
    httpRequest = new HTTPRequest();
    httpRequest.setVersion( "HTTP/1.1" );
    httpRequest.setMethod( request.getMethod() );
    httpRequest.setRequestURI( routeURI );
    httpRequest.setQueryString( request.getQueryString() );
    
    // copy all incoming headers
    for (Enumeration e = request.getHeaderNames(); e.hasMoreElements();) 
    {
      String name = (String) e.nextElement();
      
      for ( Enumeration e2 = request.getHeaders(name); e2.hasMoreElements(); )
      {
        String value = (String) e2.nextElement();      
        httpRequest.addHeader( name, value );
      }
    }
   
    // set host header
    httpRequest.setHeader( "Host", to.getHost() + ":" + to.getPort() );
       
      
    // get body length
    int totalSize = request.getContentLength();
    // The loop counts against this copy; a length of -1 (unknown) sends no body at all.
    int savedTotalSize = totalSize;
    
    // send body
    byte buffer[] = new byte[ BUFFER_SIZE ];
    ServletInputStream in = request.getInputStream();
        
    // read first bytes
    Streams.readFully( in, buffer, 0, Math.min( BUFFER_SIZE, totalSize ) );
   
    // write request
    SocketChannel client = Channels.getChannel( to );
    HTTPResponse httpResponse = null;
    int amountWritten = 0;
    int pass = 1;

    while ( true )
    {
      try
      {
        httpRequest.writeHeader( client.getOutputStream() );
          
        // The first chunk was read before the loop, so only later passes read more; a retried pass
        // rewrites the same buffered bytes.
        while ( amountWritten < savedTotalSize )
        {
          int lastAmount = Math.min( BUFFER_SIZE, savedTotalSize - amountWritten );
      
          if ( amountWritten > 0 )
            Streams.readFully( in, buffer, 0, lastAmount );

          client.getOutputStream().write( buffer, 0, lastAmount );
          amountWritten += lastAmount;
        }

        client.getOutputStream().flush();

              
        // read response
        httpResponse = new HTTPResponse();
        
        httpResponse.readHeader( client.getInputStream() );
        break;
      }
      catch ( IOException e )
      {
        client.close();
        
        // retry once on a fresh channel as long as no body was sent
        if ( (amountWritten > 0) || (pass == 2) )
          throw e;
        
        client = Channels.getChannel( to );
        pass++;
      }
    }
      
    response.setStatus( httpResponse.getStatus() );
        
    for (Enumeration e = httpResponse.getHeaderNames(); e.hasMoreElements();) 
    {
      String name = (String) e.nextElement();
      
      for ( Enumeration e2 = httpResponse.getHeaders(name); e2.hasMoreElements(); )
      {
        String value = (String) e2.nextElement();
        response.addHeader( name, value );
      }
    }

    try
    {
      // The response body is copied using the length the target declared.
      Streams.copy( 
          client.getInputStream(), 
          response.getOutputStream(), 
          httpResponse.getContentLength(), 
          BUFFER_SIZE, 
          HTTP_EVENT );

      response.flushBuffer();
    }
    finally
    {
      // Keep-alive is cleared before the channel is handed back, also when the copy fails.
      client.setKeepAlive( false );

      // hand the channel back
      Channels.putChannel( to, null, client );
    }
    
    return true;
  }
  
  
  /**
   @return the route pattern that matches the requestURI, null 
   if there is no match.
   */
  public String getPattern( String path )
  {
    // With no routes, every path is reported as unmatched.
    if ( routes.size() == 0 )
      return null;
     
    // look for direct route
    if( routes.get( path ) != null )
      return path;
    
    // look for all parts of the route matching the path
    int location = path.lastIndexOf('/');
    
    // Tries each shorter prefix in turn, longest first, so the most specific route wins; "/a/b/c"
    // checks "/a/b", then "/a", then "/".
    while ( location >= 0 )
    {
      String newPath;
      
      if( location == 0)
        newPath = "/";
      else
        newPath = path.substring( 0, location );
      
      if( routes.get( newPath ) != null )
      {
        return newPath;
      }
      
      location = path.lastIndexOf('/', location - 1 );
    }
    
    return null;
  }
}
