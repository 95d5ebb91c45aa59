/*
 * Forwards servlet requests to other HTTP servers by the longest matching path prefix. Routes map
 * a path to an XURL. routes() finds the pattern with getPattern and rewrites the URI onto the
 * route's file. It copies the method, query, headers and body into an HTTPRequest sent on a
 * channel from Channels, then copies the reply's status, headers and body back to the servlet
 * response. The routes table is shared by all callers and is returned live by getRoutes.
 */
package electric.net.http;

import electric.net.socket.SocketChannel;
import electric.util.HTTPUtil;
import electric.util.Streams;
import electric.util.XURL;
import electric.util.log.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class HTTPRouter implements IHTTPConstants
{
    final static long ROUTE_EVENT = Log.getCode( "ROUTE" );
    /**
     * Bodies are forwarded in chunks of at most this size, so a 40000-byte body goes as 16384,
     * 16384 and 7232 bytes.
     */
    final static int BUFFER_SIZE = 16384;
    
    final Hashtable routes = new Hashtable();
    
    /**
     * adds a route for a particular HTTP path to the given URL.
     */
    public void addRoute( String path, String url ) throws MalformedURLException
    {
        // The XURL is built before put, so a malformed URL leaves the table unchanged, while an
        // existing path is replaced.
        routes.put( path, new XURL(url) );
    }
    
    /**
     * removes any existing route
     */
    public void removeRoute( String path )
    {
        routes.remove( path );
    }
    
    /**
     * returns routes table
     */
    public Hashtable getRoutes()
    {
        return routes;
    }
    
    /**
     * returns true if the HTTPRouter contains any routes
     */
    public boolean isRouting()
    {
        return routes.size() > 0;
    }
    
    /**
     * handles routing of given HTTP request
     */
    public boolean routes( HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        // A null pattern means no route covers this URI, and false tells the caller the request
        // was not handled.
        String path = getPattern( request.getRequestURI() );
        if ( path == null )
            return false;
            
        XURL xurl = (XURL) routes.get( path );
        
        // create target file
        String target = null;
        // With a route from /svc to a URL whose file is /back, request /svc/x/y gives target
        // /back/x/y; when the file is null the original URI is kept.
        if ( xurl.getFile() == null )
            target = request.getRequestURI();
        else
            target = xurl.getFile() + request.getRequestURI().substring( path.length() );
            
        // create tcp host
        XURL host = HTTPUtil.getTCPXURL( xurl );
        if ( Log.isLogging( ROUTE_EVENT ) )
            Log.log( ROUTE_EVENT, "route request from " + request.getRequestURI() + " to " + host + target );
            
        // create http request
        HTTPRequest httpRequest = new HTTPRequest();
        httpRequest.setVersion( "HTTP/1.1" );
        httpRequest.setMethod( request.getMethod() );
        httpRequest.setRequestURI( target );
        httpRequest.setQueryString( request.getQueryString() );

        // copy headers
        Enumeration names = request.getHeaderNames();
        while ( names.hasMoreElements() )
        {
            String name = (String) names.nextElement();
            
            Enumeration values = request.getHeaders( name );
            while ( values.hasMoreElements() )
                httpRequest.addHeader( name, (String) values.nextElement() );
        }
        // Set after the client headers are copied, so the host and port of the route's target are
        // applied last.
        httpRequest.setHeader( "Host", host.getHost() + ":" + host.getPort() );
        
        // copy content
        int length = request.getContentLength();
        byte content[] = new byte[ BUFFER_SIZE ];
        ServletInputStream in = request.getInputStream();
        // The first chunk is read before any channel is used, so it is still in the buffer if the
        // send must be retried.
        Streams.readFully( in, content, 0, Math.min( BUFFER_SIZE, length ) );

        // send the request, retrying once on a fresh channel if no content was sent yet
        SocketChannel channel = Channels.getChannel( host );
        HTTPResponse httpResponse = null;
        // sent is declared in the loop header, so its count survives into the retry, and i allows
        // at most two attempts.
        for( int i=2, sent=0; i > 0; i-- )
        {
            try
            {
                // send request
                httpRequest.writeHeader( channel.getOutputStream() );
                while ( sent < length )
                {
                    int n = Math.min( BUFFER_SIZE, length - sent );
                    if ( sent > 0 )
                        Streams.readFully( in, content, 0, n );
                    
                    channel.getOutputStream().write( content, 0, n );
                    sent += n;
                }
                channel.getOutputStream().flush();
                
                // get response header
                httpResponse = new HTTPResponse();
                httpResponse.readHeader( channel.getInputStream() );
                break;
            }
            catch( IOException e )
            {
                channel.close();
                // A new channel is only tried while no body bytes were sent, since those were
                // already consumed from the servlet stream; otherwise the failure is rethrown.
                if ( sent == 0 && i > 1 )
                    channel = Channels.getChannel( host );
                else
                    throw e;
            }            
        }
        
        // copy status, headers and content
        response.setStatus( httpResponse.getStatus() );
        
        // copy headers
        names = httpResponse.getHeaderNames();
        while ( names.hasMoreElements() )
        {
            String name = (String) names.nextElement();
            Enumeration values = httpResponse.getHeaders( name );
            
            while ( values.hasMoreElements() )
                response.addHeader( name, (String) values.nextElement() );
        }
        
        try
        {
            // copy content
            Streams.copy( channel.getInputStream(), response.getOutputStream(), httpResponse.getContentLength(), BUFFER_SIZE );
            response.flushBuffer();
        }
        finally
        {
            // done, or the copy failed: the channel is released either way
            channel.setKeepAlive( false );
            Channels.putChannel( host, null, channel );
        }
        return true;
    }
        
    /**
     * returns pattern for given path or null if no match
     */
    public String getPattern( String path )
    {
        if ( routes.size() == 0 )
            return null;
        else if ( routes.get( path ) != null )
            return path;
            
        // Tries shorter prefixes at each slash, longest first: for /a/b/c it checks /a/b, then /a,
        // then /, and lastIndexOf with -1 ends the loop after index 0.
        for( int i=path.lastIndexOf( '/' ); i >= 0; i = path.lastIndexOf( '/', i-1 ) )
        {
            String pattern = (i == 0) ? "/" : path.substring( 0, i );
            if ( routes.get( pattern ) != null )
                return pattern;
        }
        
        return null; 
    }
}
