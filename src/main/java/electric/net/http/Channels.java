/*
 * Supplies socket channels for outgoing HTTP requests and keeps idle channels in a shared pool for
 * reuse. getChannel picks one of three routes: a direct connection, a connection to a proxy for
 * plain HTTP, or a tunnel through the proxy opened with a CONNECT request for other protocols.
 * putChannel must get the same target and proxy that were used to obtain the channel, because it
 * picks the pool key the same way. getProxy finds the proxy from the context or from system
 * properties.
 */
package electric.net.http;

import electric.net.channel.ChannelPool;
import electric.net.socket.SocketChannel;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;

import java.io.IOException;
import java.net.Socket;

public final class Channels implements IHTTPConstants
  {
  /**
   * The default number of idle kept-alive channels the pool holds. setMaxCacheSize changes it for
   * every caller because the pool is static.
   */
  public static final int DEFAULT_MAX_OUTBOUND_KEEP_ALIVE = 5;
  
  /**
   * a basic channel cache
   */
  final static ChannelPool pool = new ChannelPool( DEFAULT_MAX_OUTBOUND_KEEP_ALIVE );
  
  public static void setMaxCacheSize( int maxCacheSize )
    {
    pool.setMaxCacheSize( maxCacheSize );
    }
  
  static SocketChannel getChannel( HTTPRequest request, XURL xurl, XURL proxy, Context context ) throws IOException
    {
    if ( proxy == null )
      return getChannel( xurl );
    
    // Protocol "tcp" is the plain HTTP case; every other protocol goes through a CONNECT tunnel.
    if ( xurl.getProtocol().equalsIgnoreCase( "tcp" ) )
      {
      //
      // http, not https
      //
      if ( Log.isLogging( HTTP_EVENT ) )
        Log.log( HTTP_EVENT, "route HTTP request via proxy at " + proxy );
      
      //
      // modify the request uri to (a) add the scheme, host name and port and (b) maintain the relative portion
      // of the url.
      //
      String requestURI = request.getRequestURI();
      request.setRequestURI( "http://" + xurl.getHost() + ":" + xurl.getPort() + requestURI );
      
      return getChannel( proxy );
      }
      
    //
    // use tcp connection to proxy to create new ssl connection via a CONNECT request
    //
    if ( Log.isLogging( HTTP_EVENT ) )
      Log.log( HTTP_EVENT, "route HTTPS request via proxy at " + proxy );
    
    // Tunnelled channels are pooled under the target URL, which is the key putChannel uses for
    // protocols other than tcp.
    SocketChannel channel = (SocketChannel)pool.get( xurl );
    
    if ( channel != null )
      {
      channel.setKeepAlive( false );
      return channel;
      }
      
    Socket socket = SocketChannel.createSocket( proxy );
    socket.setTcpNoDelay( true );
    
    SocketChannel proxySocketChannel = new SocketChannel( socket, "http" );
    
    HTTPRequest proxyRequest = new HTTPRequest();
    proxyRequest.setMethod( "CONNECT" );
    proxyRequest.setVersion( "HTTP/1.1" );
    // CONNECT names only host:port, with no path.
    proxyRequest.setRequestURI( xurl.getHost() + ":" + xurl.getPort() );
    
    String[] proxyCredentials = Authentication.getProxyCredentials( context );
    
    if ( proxyCredentials != null )
      Authentication.proxyAuthenticate( proxyRequest, proxyCredentials[0], proxyCredentials[1] );
    
    ((HTTPMessage)proxyRequest).setChannel( proxySocketChannel );
    ((HTTPMessage)proxyRequest).flushBuffer();
    
    // Only the header of the proxy's reply is read, and the tunnel must be confirmed before the
    // target socket is built on the same connection.
    HTTPResponse proxyResponse = new HTTPResponse( proxyRequest );
    ((HTTPMessage)proxyResponse).readHeader();
    
    int status = proxyResponse.getStatus();
    
    // 407 means the proxy requires authentication and is reported apart from other failures.
    if ( status == 407 )
      throw new IOException( "failed proxy authentication" );
    
    if ( status != 200 )
      throw new IOException( "could not create HTTPS tunnel, HTTP status code " + status );
      
    // The tunnel socket and the target are passed to SocketChannel.createSocket, and the socket it
    // returns is wrapped with the target's protocol.
    socket = SocketChannel.createSocket( socket, xurl );
    
    return new SocketChannel( socket, xurl.getProtocol() );
    }

  /**
   * Gets a channel and configures the channel to not be eligible for putChannel.
   */
  static SocketChannel getChannel( XURL xurl ) throws IOException
    {                                                                                                    
    SocketChannel channel = (SocketChannel)pool.get( xurl );
    
    if ( channel != null )
      {
      // With keep-alive cleared, putChannel closes this reused channel instead of pooling it,
      // unless keep-alive is set again before then.
      channel.setKeepAlive( false );
      return channel;
      }
      
    Socket socket = SocketChannel.createSocket( xurl );
    socket.setTcpNoDelay( true ); // for performance
    
    return new SocketChannel( socket, xurl.getProtocol() );
    }
  
  /**
   * Puts the channel in the pool iff keep alive is true.
   */
  static void putChannel( XURL xurl, XURL proxy, SocketChannel channel ) throws IOException
    {
    if ( channel.getKeepAlive() )
      {
      channel.setKeptAlive( true );
      
      // Proxied plain HTTP channels are connected to the proxy, so they are pooled under the proxy
      // address that getChannel( proxy ) looks up. Direct and tunnelled channels are pooled under
      // the target.
      if ( proxy == null || !xurl.getProtocol().equalsIgnoreCase( "tcp" ) )
        pool.put( xurl, channel );
      else
        pool.put( proxy, channel );
      }
    else
      channel.close();
    }
  
  /**
   * returns proxy address given the context or the System properties, or null if a proxy is not being used.
   */
  static XURL getProxy( Context context )
    {
    String hostName = (String)context.getProperty( "proxyHost" );
      
    if ( hostName != null )
      {
      // proxyPort must be set together with proxyHost, and its text is parsed as a decimal
      // integer.
      int port = Integer.parseInt( (String)context.getProperty( "proxyPort" ) );
      return new XURL( "tcp", hostName, port, null, null );
      }
      
    hostName = System.getProperty( "http.proxyHost" );
    
    if ( hostName == null )
      return null;
      
    int port = Integer.parseInt( System.getProperty( "http.proxyPort" ) );
    return new XURL( "tcp", hostName, port, null, null );
    }
  }
