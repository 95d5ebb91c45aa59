/*
 * Starts a web application guarded by a BasicRealm and drives HTTPMessage.get at it. Checks login
 * with credentials set through Login, connection reuse counted through a wrapping tcp socket
 * factory, cookies carried in a Context and refusals. Also checks channel pooling under a proxy
 * and Set-Cookie parsing. start registers the realm with ann (boss) and bob (clerk) and starts the
 * application at /app; each test uses its own realm name and port.
 */
package electric.net.http;

import electric.net.http.channel.Channels;
import electric.net.http.cookie.Cookies;
import electric.net.socket.ISocketFactory;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketFactories;
import electric.security.BasicRealm;
import electric.security.Login;
import electric.security.Realms;
import electric.util.Context;
import electric.util.XURL;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The HTTP client fetching pages of a guarded web application.
 */
public class HTTPMessageTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void clientLogsInKeepsTheConnectionAndSendsCookiesBack() throws Exception
	{
		WebServer server = start( "client-staff", 18115 );
		// The original factory is kept, so the wrapper can delegate to it while made records every
		// client socket opened.
		final ISocketFactory tcp = SocketFactories.getFactory( "tcp" );
		final Vector made = new Vector();
		SocketFactories.addFactory( "tcp", new ISocketFactory()
		{
			public Socket createSocket( InetAddress address, int port ) throws IOException
			{
				// The socket is recorded and that same socket returned, so the test can later
				// check whether it was closed.
				made.addElement( tcp.createSocket( address, port ) );
				return (Socket) made.lastElement();
			}

			public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException
			{
				return tcp.createSocket( socket, host, port, autoClose );
			}

			public ServerSocket createServerSocket( int port, int backlog ) throws IOException
			{
				return tcp.createServerSocket( port, backlog );
			}
		} );
		try
		{
			// Credentials are filed under the realm name, which is what the client answers a 401
			// with.
			Login.setCredentials( "client-staff", "ann", "pw" );
			Context context = new Context();
			String url = "http://localhost:18115/app/secure/echo";
			assertEquals( "hi demo null", new String( HTTPMessage.get( url, context ), "UTF-8" ) );
			// The first request went without credentials and got 401; its socket is closed before
			// the retry.
			assertTrue( ((Socket) made.firstElement()).isClosed() ); // the one answered 401
			// Sockets opened so far; the next two requests must reuse the kept connection, so this
			// count must not grow.
			int opened = made.size();
			// keep=x is answered with null, and the next request shows x, so state kept on the
			// server side followed this client through its Context.
			assertEquals( "hi demo null", new String( HTTPMessage.get( url + "?keep=x", context ), "UTF-8" ) );
			assertEquals( "hi demo x", new String( HTTPMessage.get( url, context ), "UTF-8" ) );
			assertEquals( opened, made.size() );

			// a 404 is not read on, so its connection is closed; the cookie stays with its host
			try
			{
				// The missing page fails with an IOException, and its socket must be closed.
				HTTPMessage.get( "http://localhost:18115/app/none", context );
				fail();
			}
			catch( IOException e )
			{
				assertTrue( ((Socket) made.lastElement()).isClosed() );
			}
			assertEquals( "hi demo null", new String( HTTPMessage.get( "http://127.0.0.2:18115/app/secure/echo", context ), "UTF-8" ) );
		}
		finally
		{
			SocketFactories.removeFactory( "tcp" );
			server.shutdown();
		}
	}

	@Test
	public void clientWithoutOrWithWrongCredentialsIsRefused() throws Exception
	{
		WebServer server = start( "refusing-staff", 18116 );
		try
		{
			String url = "http://localhost:18116/app/secure/s.txt";
			try
			{
				HTTPMessage.get( url, new Context() );
				fail();
			}
			catch( SecurityException e )
			{
				// Nothing is registered for this realm, so the client stops with this message.
				assertEquals( "no credentials for realm refusing-staff", e.getMessage() );
			}
			Login.setCredentials( "refusing-staff", "bob", "pw" );
			try
			{
				HTTPMessage.get( url, new Context() );
				fail();
			}
			catch( SecurityException e )
			{
				// With bob's credentials registered, the request is still refused, and the client
				// reports it as a SecurityException.
				assertEquals( "authorization refused", e.getMessage() );
			}
		}
		finally
		{
			server.shutdown();
		}
	}

	@Test
	public void aConnectionThroughAProxyIsPooledUnderTheProxy() throws Exception
	{
		ServerSocket proxy = new ServerSocket( 18120 );
		try
		{
			XURL via = new XURL( "tcp", "localhost", 18120, null, null );
			// The channel is opened to the socket listening on 18120 and marked keep-alive.
			SocketChannel channel = new SocketChannel( new Socket( "localhost", 18120 ), "tcp" );
			channel.setKeepAlive( true );
			// Stored for target port 18121 reached via 18120; a lookup by the proxy's XURL must
			// return the same channel.
			Channels.putChannel( new XURL( "tcp", "localhost", 18121, null, null ), via, channel );
			assertSame( channel, Channels.getChannel( via ) );
		}
		finally
		{
			proxy.close();
		}
	}

	@Test
	public void aSetCookieWithAnExpiryInAnotherFormatIsReadAndReplacesTheOldOne() throws Exception
	{
		Context context = new Context();
		// Both cookies have the name id and path /app, so the second replaces the first even with
		// an expires attribute, leaving one holder with value 1.
		Cookies.addCookie( context, Cookies.getSetCookies( "id=0; path=/app" )[ 0 ] );
		Cookies.addCookie( context, Cookies.getSetCookies( "id=1; expires=Wed, 21 Oct 2037 07:28:00 GMT; path=/app" )[ 0 ] );
		assertEquals( 1, Cookies.getCookieHolders( context ).length );
		assertEquals( "1", Cookies.getCookieHolders( context )[ 0 ].cookie.getValue() );
	}

	private WebServer start( String realmName, int port ) throws Exception
	{
		BasicRealm realm = new BasicRealm( realmName );
		realm.addPrincipal( "ann", "pw", new String[]{ "boss" } );
		realm.addPrincipal( "bob", "pw", new String[]{ "clerk" } );
		Realms.addRealm( realm );
		// The application folder is made under the temp folder for this realm name and started at
		// /app on the given port.
		File app = WebApps.app( folder.getRoot(), realmName );
		return new WebApplication( app.getPath() ).startup( "http://localhost:" + port + "/app" );
	}
}
