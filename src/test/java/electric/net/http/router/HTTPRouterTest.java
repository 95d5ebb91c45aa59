/*
 * Starts two WebServers in this JVM. One serves the temporary folder under /docs on port 18118;
 * the other, on 18117, routes /ext to the first. The test then checks a routed GET through
 * HttpURLConnection and through a raw socket. Both servers shut down in finally.
 */
package electric.net.http.router;

import electric.Programs;
import electric.net.http.HTTPContext;
import electric.net.http.WebApps;
import electric.net.http.WebServer;

import java.io.File;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Routes of a web server to another server.
 */
public class HTTPRouterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void routeForwardsToTheOtherServer() throws Exception
	{
		File docs = folder.getRoot();
		WebApps.write( new File( docs, "a.txt" ), "plain" );
		WebServer other = new WebServer( "http://localhost:18118" );
		WebServer front = new WebServer( "http://localhost:18117" );
		try
		{
			other.addContext( "/docs", new HTTPContext( docs.getPath() ) );
			other.startup();
			front.startup();
			// With this route, /ext/docs/a.txt on the front server becomes /docs/a.txt on the
			// other one.
			front.addRoute( "/ext", "http://localhost:18118/" );
			String[] answer = WebApps.get( "http://localhost:18117/ext/docs/a.txt" );
			assertEquals( "200", answer[ 0 ] );
			assertEquals( "plain", answer[ 1 ] );

			// the other server's 404 has no length, so only a closed connection ends it
			Socket socket = new Socket( "localhost", 18117 );
			// A five-second timeout makes the read fail instead of hanging if the connection is
			// never closed.
			socket.setSoTimeout( 5000 );
			// A bare HTTP/1.1 request with no Host header or body, written straight to the socket.
			socket.getOutputStream().write( "GET /ext/docs/missing.txt HTTP/1.1\r\n\r\n".getBytes() );
			assertTrue( Programs.read( socket.getInputStream() ).startsWith( "HTTP/1.1 404" ) );
			socket.close();
		}
		finally
		{
			front.shutdown();
			other.shutdown();
		}
	}
}
