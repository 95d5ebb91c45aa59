/*
 * Sends one HTTP request to an endpoint and returns the response with its header read, handling
 * cookies, authentication challenges, retries and a shared log of failed endpoints. send first
 * consults NetLog, then resolves the proxy and adds stored cookies and pre-emptive credentials. It
 * then loops: obtain a channel, write, read the response header, store returned cookies. A first
 * 401 triggers one repeat with credentials on a fresh channel. A general IOException repeats the
 * request until failures reaches maxTries or the source cannot be resent, while connection-level
 * exceptions are logged against the endpoint and thrown at once.
 */
package electric.net.http;

import electric.net.event.NetEvent;
import electric.net.event.NetLog;
import electric.net.http.channel.Channels;
import electric.net.http.cookie.CookieHolder;
import electric.net.http.cookie.Cookies;
import electric.net.http.security.Authentication;
import electric.net.socket.SocketChannel;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import javax.servlet.http.Cookie;

/**
 * send an http request and receive an http response
 *
 */
 final public class HTTPMessage implements IHTTPConstants {

    // http request to send
    private HTTPRequest request;
    
    // response from the host
    private HTTPResponse response;
   
    // end point to send request to
    private XURL endpoint; 
    
    // tcp host of the endpoint
    private XURL host;
    
   // maximum number of tries on failure
    private int maxTries;
    
   // current context
    private Context context;
    
   // proxy to connect to
    private XURL proxy;
    
   /**
    * flag marking whether authenticate was performed on this message. If we
    * get a 401 response (authentication required) on a message that
    * was already authenticated, then authentication credentials were
    * not accepted.
    */
    private boolean triedAuthentication;
    
    // number of failed attempts to send a request
    private int failures;
    
   /**
    * socket channel used to send request and receive response. May be reused
    * if keep-alive is true
    */
    private SocketChannel socketChannel;
    
    // logged failure event for the endpoint
    private NetEvent event;
    
   /**
    * if true, skip connection attempt that are known to have failed
    */
    private boolean smartConnections;
    
   /**
    * send a request to the endpoint specified in the request
    */
    public HTTPMessage( HTTPRequest request, XURL endpoint, int maxTries, Context context ){
        this.request = request;
        this.endpoint = endpoint;
        this.maxTries = maxTries;
        this.context = context;
        // Channels, cookie domain checks and authentication all use this TCP host rather than the
        // full endpoint.
        host =  HTTPUtil.getTCPXURL(endpoint);

        // determine whether or not to track failed endpoints
        String smart = (String)Context.getProperty( context, "smartConnections" );
        // Only "true" or "yes", in any case, enable failure tracking; a missing property leaves it
        // off.
        smartConnections = "true".equalsIgnoreCase( smart ) || "yes".equalsIgnoreCase( smart );
    }
    
   /**
    * send the request and return the response
    */
    public HTTPResponse send() throws SecurityException, IOException {
        try
        {
            event = NetLog.getEvent( endpoint );
            
            // With tracking on, an endpoint that failed before is contacted only when its event
            // allows a retry; otherwise the recorded failure is raised before any connection is
            // made.
            if ( smartConnections && event != null )
            {
               // this connection previously failed... check if its time to try it again
                if ( !event.retry() )
                    event.rethrow();
            }
            
            // determine proxy host
            proxy = Channels.getProxy( context );
            
            // write client side cookies
            writeCookies();
            
            // setup pre-emptive authentication if specificed
            preAuthenticate();
            
            // The loop ends only by returning a response or by an exception; each pass writes the
            // full request again.
            do
            {
                try
                {
                    if ( Log.isLogging( HTTP_EVENT ) )
                        Log.log( HTTP_EVENT, "outbound request to "+ host +"\n"+ request +'\n' );
                        
                   // get a socket channel
                    obtainSocketChannel();
                    
                   // write the request
                    writeRequest();

                   // read the response
                    readResponse();
                    
                   // read server side cookies
                    readCookies();
                    
                   // possible second pass if authentication required
                    if ( !postAuthenticate() ){
                       // if we made a connection but all was not well...
                       // note as potentially valid
                        if ( event != null )
                            event.dismiss();
                            
                        // Reached for every status except 401 and 407, error statuses included;
                        // the caller reads the body from the channel this response was read on.
                        return response;
                    }
                    
                   // retry with authentication headers, on another channel
                   // since the challenge's body is left unread on this one
                    socketChannel.close();
                    // triedAuthentication is now true, so a second 401 on the next pass becomes a
                    // SecurityException instead of another loop.
                    continue;
                }
                catch ( ConnectException ex ) {
                    // These IOException subclasses are caught ahead of the general clause below,
                    // so they are thrown on the first occurrence and never retried.
                    logAndRethrow( ex );
                }
                catch ( UnknownHostException ex ) {
                    logAndRethrow( ex );
                }
                catch ( InterruptedIOException ex )
                {
                   // InterruptedIOException indicates an error on the io
                   // streams, NOT the connection, so that a connection may have 
                   // been established but this request failed, perhaps due to a
                   // timeout
                    logAndRethrow( ex );
                }
                catch ( NoRouteToHostException ex ) {
                    logAndRethrow( ex );
                }
                catch ( IOException ex ){ // socket exception generally
                   // clear and release the socket channel
                    clearSocketChannel();
                    
                   // if socket is a reused connection then retry the request 
                   // since the error may be because the server dropped the 
                   // connection unexpectedly. We will also subject to retry
                   // errors (like sending a post) that really aren't
                   // resend-able, but that should only result in wasted work.
                    if ( failures >= maxTries || !request.canResendSource() )
                        logAndRethrow( ex );
                        
                   // release socket channel
                    releaseSocketChannel();
                }
            }
            while ( true );
        }
        catch ( SecurityException ex )
        {
           // credentials refused: the challenge's channel is closed
            clearSocketChannel();
            throw ex;
        }
        finally
        {
            // A channel goes back to the pool here only if one is still held and no response was
            // read; once a response exists the channel stays with it.
            releaseSocketChannel();
        }    
    }
    
   /**
    * on an IOException, "dismiss" the channel and throw the exception. We also
    * need to add or amend the network log event for the endpoint.
    */
    private void logAndRethrow( IOException ex ) throws IOException {
       // clear and release the socket channel
        clearSocketChannel();
        
        if ( event != null ){
            // An endpoint already known to fail has its existing event updated rather than a
            // second event added.
            event.reoccurred();
        }
        else {
            NetLog.addEvent( new NetEvent( endpoint, ex ) );
        }
        
        throw ex;
    }
    
   /**
    * send the request
    */
    private void writeRequest() throws IOException {
       // set channel
        request.setChannel( socketChannel );
        
       // in case we are resending the request
        request.setCommited( false );

       // write st-line and headers
        request.flushHeader();
        
       // write request message
        request.writeSource();
        
       // flush request
        request.flush();
    }
    
   /**
    * read the response
    */
    private void readResponse() throws IOException
    {
        // A fresh response object on each pass, so a repeat after a 401 never sees the previous
        // pass's header.
        response = new HTTPResponse( request, host, proxy );
        response.readHeader();
        
       // set keep-alive flag on channel depending on Connection header
        socketChannel.setKeepAlive( response.isKeepAlive() );
    }

   /**
    * write cookie headers to request
    */
    private void writeCookies(){
        CookieHolder[] holders = Cookies.getCookieHolders( context );
        
        if ( holders == null )
            return;
            
        // e.g. host "Api.Example.org" gives ".api.example.org"; cookie domain "example.org" is
        // compared as ".example.org" and matches, while "ample.org" becomes ".ample.org" and does
        // not, so only whole labels match.
        String dottedHost = "." + host.getHost().toLowerCase();
        for ( int i=0; i<holders.length; i++ )
        {
           String path = holders[i].cookie.getPath();
           String domain = holders[i].cookie.getDomain();
           // Cookies with no path are never sent; the request URI must start with the cookie path,
           // and expired cookies are skipped.
           if ( path != null && request.getRequestURI().startsWith(path) && 
            ( domain == null || dottedHost.endsWith( domain.startsWith(".") ? domain : "." + domain ) ) &&
            !holders[i].expired() )
            request.addCookie( holders[i].cookie );
        }
    }
    
   /**
    * read cookies from the servers response
    */
    private void readCookies()
    {
       // get the cookies attached to the response
        Cookie[] cookies = response.getCookies();
        if ( cookies == null )
            return;
            
       // process cookies, those without a domain kept for this host alone
        for ( int i=0; i<cookies.length; i++ )
        {
            // A cookie without a domain gets the bare host name, so writeCookies later sends it
            // back to this host and its subdomains, e.g. "api.example.org" is compared as
            // ".api.example.org".
            if ( cookies[i].getDomain() == null )
                cookies[i].setDomain( host.getHost() );

            Cookies.addCookie( context, cookies[i] );
        }
    }
    
   /**
    * preauthenticate
    */
    private void preAuthenticate()
    {
        Authentication.preAuthenticate( request, host, proxy, context );
    }
    
   /**
    * check for 401 status result.
    */
    private boolean postAuthenticate() throws SecurityException
    {
        int status = response.getStatus();
        
        // A 407 from a proxy is never answered with new credentials; it fails at once.
        if ( status == HttpURLConnection.HTTP_PROXY_AUTH )
            throw new SecurityException( "proxy authorization refused" ); // proxy authorization failed
            
        else if ( status != HttpURLConnection.HTTP_UNAUTHORIZED )
            return false;  // no authentication required
            
        else if ( triedAuthentication )
            throw new SecurityException( "authorization refused" );  // authorization failed
            
       // do authentication
        Authentication.postAuthenticate( request, host, response );
        // Marks that the single allowed challenge has been answered; returning true makes send
        // close this channel and repeat the request.
        triedAuthentication = true;

        return true;
    }
    
   /**
    * return a unique socket channel to the host
    */
    private void obtainSocketChannel() throws IOException
    {
        // Called on every pass, so each repeat takes a pooled or new channel rather than the one
        // just closed.
        socketChannel = Channels.getChannel( request, host, proxy, context );
    }
    
   /**
    * release a socket channel so that it can be reused
    */
    private void releaseSocketChannel() throws IOException
    {
       // only release a socket if no response was read
        if ( socketChannel != null && response == null )
            Channels.putChannel( host, proxy, socketChannel );
    }
    
   /**
    * clear the channel
    */
    private void clearSocketChannel()
    {
        // A failure counts toward maxTries only when there was no channel or the channel was not a
        // kept-alive one; a failure on a reused keep-alive channel is retried without being
        // counted.
        if ( socketChannel == null )
            failures++;
            
        else
        {
            if ( !socketChannel.getKeptAlive() )
                failures++;
                
            try {
                // Close errors are ignored because the channel is discarded either way.
                socketChannel.close();
            }
            catch ( Exception ex ){}
            
            socketChannel = null;
        }
    }

	/**
	 * do a simple http get using http 1.1
	 */
	public static byte[] get( String uri, Context context ) throws SecurityException, IOException {
		// parse the url
		XURL xurl = new XURL( uri );
		
		// Builds a one-shot HTTP/1.1 GET for the URL's file part; the Host header always carries
		// the port, e.g. "example.org:80".
		HTTPRequest request = new HTTPRequest();

		// set request line
		request.setMethod( "GET" );
		request.setVersion( "HTTP/1.1" );
		
		// host header
		request.setHeader( "Host", xurl.getHost()+":"+xurl.getPort() );
		request.setHeader( "User-Agent", SERVER_TYPE );
		
		// keep-alive depending on context
		request.setHeader( "Connection", HTTPUtil.isKeepAlive( context ) ? "Keep-Alive" : "Close" );

		request.setRequestURI( xurl.getFile() );

		// send request
		HTTPResponse response = new HTTPMessage( request, xurl, 2, context ).send();

		// maxTries of 2 allows one repeat after a general IOException. A non-200 status becomes an
		// IOException, which the catch below handles by closing the channel. The body is read as
		// exactly Content-Length bytes from the message stream, which is de-chunked when
		// Transfer-Encoding says chunked.
		try
		{
			// if the http code is not ok (200) then say so
			if ( response.getStatus() != HttpURLConnection.HTTP_OK )
				throw new IOException( "HTTP GET error: "+ uri +" "+ response.getMessage() +". Response code: "+ response.getStatus() );

			// read the content
			byte[] bytes = Streams.readFully( response.getMessageInputStream(), response.getContentLength() );

			// close response -- closes http connection if appropriate
			response.close();

			return bytes;		
		}
		catch ( IOException ex )
		{
			// the body is left unread, so the connection is closed, not reused
			response.getChannel().close();
			throw ex;
		}
	}
}
