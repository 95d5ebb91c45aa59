package electric.net.http.router;

import electric.net.http.HTTPContext;
import electric.net.http.WebApps;
import electric.net.http.WebServer;

import java.io.File;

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
			front.addRoute( "/ext", "http://localhost:18118/" );
			String[] answer = WebApps.get( "http://localhost:18117/ext/docs/a.txt" );
			assertEquals( "200", answer[ 0 ] );
			assertEquals( "plain", answer[ 1 ] );
		}
		finally
		{
			front.shutdown();
			other.shutdown();
		}
	}
}
