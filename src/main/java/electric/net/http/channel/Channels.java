package electric.net.http.channel;

import electric.net.channel.ChannelPool;
import electric.net.http.HTTPOperation;
import electric.net.http.HTTPRequest;
import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.net.http.security.Authentication;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketFactories;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;

import java.io.IOException;
import java.net.Socket;

/**
 * The Channels class manages a pool of persistent HTTP channels.
 */

public final class Channels implements IHTTPConstants
{

/**
 * The maximum number of outbound keep alive connections kept in the pool.
 */

public static final int DEFAULT_MAX_OUTBOUND_KEEP_ALIVE = 5;

/**
 * A single pool is shared by all outbound HTTP calls in the JVM, holding 5 channels unless
 * resized.
 */
private static final ChannelPool pool = new ChannelPool( DEFAULT_MAX_OUTBOUND_KEEP_ALIVE );


/**
 * Sets the maximum number of transport channels to cache for reuse. Using this method to
 * increase the amount of channels cached can improve the performance of applications
 * that use Connection: Keep-Alive header.  Setting this value to zero will cause the client to
 * not use Keep-Alive connections, e.g. causing each HTTP round trip to have its own
 * connection.  This is usefull when this client is interacting with a server that
 * does not support persistent connections.<p>
 * The default size of this pool is 5 connections.<p>
 * Note: this operation might close unused connections if there are more channels currently cached than
 * the max size specified by parameter.
 * @param maxSize  - the maximum number of transport channels to keep in cache
 */

public static void setMaxCacheSize ( int maxSize )
{
pool.setMaxCacheSize(maxSize);
}


/**
 * Returns an SocketChannel for the URL given.
 * @param request - the HTTP request initiating the channel
 * @param xurl - the target URL for the request
 * @param proxy - an optional proxy url
 * @param context - the context associated with this request
 * @throws IOException - if a network error occurs
 * @return an channel
 */

public static SocketChannel getChannel( HTTPRequest request, XURL xurl, XURL proxy, Context context )
	throws IOException
{
if ( proxy == null )
	return getChannel( xurl );

if ( xurl.getProtocol().equalsIgnoreCase("tcp") )
	{
	if ( Log.isLogging(HTTP_EVENT) )
		Log.log( HTTP_EVENT, "route HTTP request via proxy at "+proxy );

	String uri = request.getRequestURI();
	request.setRequestURI( "http://"+xurl.getHost()+":"+xurl.getPort()+uri );
	return getChannel( proxy );
	}

if ( Log.isLogging(HTTP_EVENT) )
	Log.log( HTTP_EVENT, "route HTTPS request via proxy at "+proxy );

// A pooled tunnel to this target is reused without sending another CONNECT.
SocketChannel channel = (SocketChannel)pool.get( xurl );
if ( channel != null )
	{
	// Keep-alive stays off until the next response shows whether the peer keeps the connection.
	channel.setKeepAlive( false ); // first time this isKeepAlive is not yet valid
	return channel;
	}

Socket socket = SocketFactories.createSocket(proxy);
socket.setTcpNoDelay(true);
channel = new SocketChannel( socket, "http" );

HTTPRequest connectRequest = new HTTPRequest();
connectRequest.setMethod("CONNECT");
connectRequest.setVersion("HTTP/1.1");
// The CONNECT target is the host:port authority, such as "example:443".
connectRequest.setRequestURI( xurl.getHost()+":"+xurl.getPort() );

String[] credentials = Authentication.getProxyCredentials(context);
if ( credentials != null )
	Authentication.proxyAuthenticate( connectRequest, credentials[0], credentials[1] );

connectRequest.setChannel(channel);
connectRequest.flush();

HTTPResponse response = new HTTPResponse( connectRequest );
response.readHeader();
int status = response.getStatus();
// 407 means the proxy rejected the credentials, and any other non-200 status means no tunnel was
// opened.
if ( status == 407 )
	throw new IOException( "failed proxy authentication" );
if ( status != 200 )
	throw new IOException( "could not create HTTPS tunnel, HTTP status code "+status );

// The target-protocol socket is layered over the tunnel socket connected to the proxy.
socket = SocketFactories.createSocket(socket,xurl);
return new SocketChannel( socket, xurl.getProtocol() );
}


/**
 * Returns an SocketChannel for the URL given.
 * @param xurl - a url
 * @throws IOException - if a network error occurs
 * @return a transport channel implementation
 */

public static SocketChannel getChannel( XURL xurl )
	throws IOException
{
SocketChannel channel = (SocketChannel)pool.get( xurl );
if ( channel != null )
	{
	channel.setKeepAlive( false ); // first time this isKeepAlive is not yet valid
	return channel;
	}

Socket socket = SocketFactories.createSocket(xurl);
socket.setTcpNoDelay(true);
return new SocketChannel( socket, xurl.getProtocol() );
}


/**
 * Returns an SocketChannel to the pool.
 * @param  url - the url of the target
 */

public static void putChannel( XURL url, XURL proxy, SocketChannel channel )
	throws IOException
{
if ( channel.getKeepAlive() ) // are we keeping this one alive
	{
	// Only channels whose last exchange allowed keep-alive are pooled; all others are closed.
	channel.setKeptAlive(true);

	// Plain HTTP through a proxy is pooled under the proxy URL, matching the key that
	// getChannel(proxy) looks up. Tunnels are pooled under their target.
	if ( proxy != null && url.getProtocol().equalsIgnoreCase("tcp") )
		pool.put( proxy, channel );
	else
		pool.put( url, channel );
	}
else channel.close();
}


/**
 * Returns the URL of the HTTP proxy obtained from the Context.
 * @param context - an object specialized for the transport
 */

public static XURL getProxy( Context context )
{
String host =  (String)context.getProperty("proxyHost");
if ( host != null )
	{
	// Context properties take precedence over system properties. When proxyHost is set, proxyPort
	// must be a number, or parseInt throws.
	int port = Integer.parseInt( (String)context.getProperty("proxyPort") );
	return new XURL("tcp",host,port,null,null);
	}

host = Context.getSystemProperty("http.proxyHost");
if ( host == null )
	return null;

int port = Integer.parseInt( Context.getSystemProperty("http.proxyPort") );
return new XURL("tcp",host,port,null,null);
}

}
