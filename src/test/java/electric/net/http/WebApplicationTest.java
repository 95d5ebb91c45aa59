/*
 * Runs the web application that WebApps lays out in a temporary folder in three ways and checks
 * what HTTP clients get back: through the Server tool in a child process, through WebApplication
 * in this JVM, and through a Context added straight to a WebServer. Each test uses its own port
 * (18110 to 18112, 18160, 18161), so the tests don't collide. Each stops its server or process in
 * a finally block, so a failing assertion doesn't leave the port bound. Tests that talk to a child
 * process first wait for the port, then poll until the servlet answers 200.
 */
package electric.net.http;

import electric.Programs;
import electric.net.servlet.Config;
import electric.net.servlet.Context;
import electric.net.socket.ISocketFactory;
import electric.net.socket.SocketFactories;
import electric.session.SessionReaper;
import electric.util.thread.Scheduler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Web applications described by a web.xml: run by the Server tool, their sessions, and a
 * ServletServer declared in one.
 */
public class WebApplicationTest
{
	/**
	 * A fresh folder for each test; WebApps.app writes the application into its "app" subfolder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void serverRunsTheWebApplication() throws Exception
	{
		File dir = folder.getRoot();
		WebApps.app( dir, null );
		// The child runs with dir as its working folder, so the last argument "app" names the
		// folder WebApps.app just wrote, served under the -w URL.
		Process server = Programs.start( dir, new String[0], "electric.glue.tools.Server", "-w", "http://localhost:18110/app", "app" );
		try
		{
			String base = "http://localhost:18110/app/";
			Programs.waitForPort( 18110 );
			String[] answer = null;
			// Polls up to 50 times, 100 ms apart (about five seconds), until /echo answers 200;
			// answer keeps the last response either way, so the assertion below reports what
			// actually came back.
			for( int i = 0; i < 50 && !( answer = WebApps.get( base + "echo" ) )[ 0 ].equals( "200" ); i++ )
				Thread.sleep( 100 );
			// "hi" comes from the servlet's greeting init-param and "demo" from the site
			// context-param; "null" appears because this first request sends no keep parameter, so
			// the session has no seen attribute.
			assertEquals( "hi demo null", answer[ 1 ] );
			// A static file, then the bare folder answered by the index.html welcome file, then an
			// unknown page answered by the 404 error page missing.html.
			assertEquals( "plain", WebApps.get( base + "a.txt" )[ 1 ] );
			assertEquals( "home", WebApps.get( base )[ 1 ] );
			assertEquals( "missing", WebApps.get( base + "nope.html" )[ 1 ] );
		}
		finally
		{
			Programs.stop( server );
		}
	}

	@Test
	public void sessionsKeepAttributesUntilTheirIntervalPasses() throws Exception
	{
		File app = WebApps.app( folder.getRoot(), null );
		// Starts the same application in this JVM, so the test can reach the shared Scheduler's
		// tasks below.
		WebServer server = new WebApplication( app.getPath() ).startup( "http://localhost:18111/app" );
		try
		{
			String url = "http://localhost:18111/app/echo";
			// keep=x stores "x" in the session and ttl=1 sets its inactive interval to one second;
			// element 2 of the answer is the Set-Cookie header.
			String setCookie = WebApps.get( url + "?keep=x&ttl=1" )[ 2 ];
			// Keeps only the name=value pair before the first ';' and drops attributes such as the
			// path, so it can be sent back as a Cookie header.
			String cookie = setCookie.substring( 0, setCookie.indexOf( ';' ) );
			// The same session now answers the value stored by the previous request.
			assertEquals( "hi demo x", WebApps.get( url, "Cookie", cookie )[ 1 ] );

			// 1.2 seconds is past the one-second interval set by ttl=1.
			Thread.sleep( 1200 );
			// what the shared scheduler does each cycle
			for( Enumeration tasks = Scheduler.getShared().getTasks().elements(); tasks.hasMoreElements(); )
			{
				Object task = tasks.nextElement();
				// Only SessionReaper tasks are run by hand, so the test doesn't wait for the
				// scheduler's own cycle; other scheduled tasks are left alone.
				if( task instanceof SessionReaper )
					((SessionReaper) task).run();
			}
			// Once the reaper has dropped the session, the cookie no longer finds it, so the
			// servlet gets a fresh session and answers seen as null again.
			assertEquals( "hi demo null", WebApps.get( url, "Cookie", cookie )[ 1 ] );
		}
		finally
		{
			server.shutdown();
		}
	}

	@Test
	public void servletServerInWebXmlServesTheCommandFile() throws Exception
	{
		File dir = folder.getRoot();
		File app = WebApps.app( dir, null );
		File classes = new File( app, "WEB-INF/classes" );
		// Calc goes into WEB-INF/classes, next to the Echo servlet that WebApps.app compiled.
		WebApps.compile( dir, "app.Calc", "package app; public class Calc { public int add( int a, int b ) { return a + b; } }", classes );
		// Publishes Calc at the path calc with application activation; the ServletServer finds
		// this file through its electric.commands init-param.
		WebApps.write( new File( app, "WEB-INF/commands.xml" ),
			"<commands><publish path=\"calc\" class=\"app.Calc\" activation=\"application\" description=\"adds\"/></commands>" );
		WebApps.write( new File( app, "WEB-INF/web.xml" ),
			"<web-app>\n" +
			" <servlet><servlet-name>services</servlet-name><servlet-class>electric.server.http.ServletServer</servlet-class>\n" +
			"  <init-param><param-name>electric.http.url</param-name><param-value>http://localhost:18112/app/services</param-value></init-param>\n" +
			"  <init-param><param-name>electric.http.registry</param-name><param-value>/</param-value></init-param>\n" +
			"  <init-param><param-name>electric.commands</param-name><param-value>WEB-INF/commands.xml</param-value></init-param></servlet>\n" +
			" <servlet-mapping><servlet-name>services</servlet-name><url-pattern>/services/*</url-pattern></servlet-mapping>\n" +
			"</web-app>\n" );
		// the ServletServer loads published classes through its own class loader, the JVM's here
		String path = System.getProperty( "test.classpath" ) + File.pathSeparator + classes.getPath();
		// The -cp argument gives the child JVM the test class path plus WEB-INF/classes, so it can
		// load app.Calc.
		Process server = Programs.start( dir, new String[]{ "-cp", path }, "electric.glue.tools.Server", "-w", "http://localhost:18112/app", "app" );
		try
		{
			String url = "http://localhost:18112/app/services/calc";
			Programs.waitForPort( 18112 );
			String[] wsdl = null;
			// Polls for the WSDL the same way the first test polls /echo: 50 tries, 100 ms apart.
			for( int i = 0; i < 50 && !( wsdl = WebApps.get( url + ".wsdl" ) )[ 0 ].equals( "200" ); i++ )
				Thread.sleep( 100 );
			// The WSDL text is the failure message, so a missing add operation shows what was
			// served.
			assertTrue( wsdl[ 1 ], wsdl[ 1 ].contains( "<operation name='add'" ) );

			HttpURLConnection call = (HttpURLConnection) new URL( url ).openConnection();
			call.setDoOutput( true );
			call.setRequestProperty( "Content-Type", "text/xml" );
			// The SOAPAction value carries its own double quotes, as SOAP 1.1 writes it.
			call.setRequestProperty( "SOAPAction", "\"add\"" );
			OutputStream out = call.getOutputStream();
			// The namespace is tempuri.org followed by the class name app.Calc; the two xsd:int
			// arguments 2 and 3 should come back as the result 5.
			out.write( ( "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>" +
				"<s:Body><n:add xmlns:n='http://tempuri.org/app.Calc'><arg0 xsi:type='xsd:int'>2</arg0><arg1 xsi:type='xsd:int'>3</arg1></n:add></s:Body></s:Envelope>" ).getBytes( "UTF-8" ) );
			out.close();
			// getInputStream sends the posted body and reads the SOAP response.
			assertTrue( Programs.read( call.getInputStream() ).contains( "<Result xsi:type='xsd:int'>5</Result>" ) );
		}
		finally
		{
			Programs.stop( server );
		}
	}

	@Test
	public void aContextAtTheRootServesItsPatternsForwardsAndFindsItsFiles() throws Exception
	{
		WebApps.write( new File( folder.getRoot(), "r.txt" ), "file" );
		// The Context is rooted at the temporary folder, where r.txt was just written.
		final Context context = new Context( folder.getRoot().getPath() );
		// The show servlet answers with the path info, the y parameter and the contents of /r.txt,
		// read through context.getResource.
		context.addConfig( "/show/*", new Config( "show", new HttpServlet()
		{
			protected void service( HttpServletRequest req, HttpServletResponse res ) throws IOException
			{
				String file = new String( electric.util.io.Streams.readFully( context.getResource( "/r.txt" ).openStream() ) );
				res.getOutputStream().write( ( req.getPathInfo() + " " + req.getParameter( "y" ) + " " + file ).getBytes() );
			}
		} ) );
		// The fwd servlet forwards the request to the path given in its "to" parameter.
		context.addConfig( "/fwd", new Config( "fwd", new HttpServlet()
		{
			protected void service( HttpServletRequest req, HttpServletResponse res ) throws IOException, ServletException
			{
				context.getRequestDispatcher( req.getParameter( "to" ) ).forward( req, res );
			}
		} ) );
		WebServer server = new WebServer( "http://localhost:18160" );
		server.startup();
		try
		{
			// The context is added at the root after startup, so every request path is matched
			// against its patterns.
			server.addContext( "/", context );
			// "to" decodes %3F and %3D to give /show/x?y=1; the forward reaches the show servlet
			// with path info x and y=1, and the file adds "file", giving "x 1 file".
			assertEquals( "x 1 file", WebApps.get( "http://localhost:18160/fwd?to=/show/x%3Fy%3D1" )[ 1 ] );
			// getResourceAsStream reads the same file that the servlet read through getResource.
			assertEquals( "file", Programs.read( context.getResourceAsStream( "/r.txt" ) ) );
		}
		finally
		{
			server.shutdown();
		}
	}

	@Test
	public void aClientWhoseChannelFailsLeavesTheServerListening() throws Exception
	{
		// Keeps the registered tcp factory so the wrapper can hand it every client socket.
		final ISocketFactory tcp = SocketFactories.getFactory( "tcp" );
		// Swaps in a tcp factory whose server socket disturbs the first accepted connection;
		// client sockets still go to the saved factory.
		SocketFactories.addFactory( "tcp", new ISocketFactory()
		{
			public Socket createSocket( InetAddress address, int port ) throws IOException
			{
				return tcp.createSocket( address, port );
			}

			public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException
			{
				return tcp.createSocket( socket, host, port, autoClose );
			}

			public ServerSocket createServerSocket( int port, int backlog ) throws IOException
			{
				return new ServerSocket( port, backlog )
				{
					// Counts accepted sockets, so only the very first one is affected.
					int accepted = 0;

					public Socket accept() throws IOException
					{
						Socket socket = super.accept();
						// no channel can be made on the first client's socket
						if( accepted++ == 0 )
							socket.shutdownInput();
						return socket;
					}
				};
			}
		} );
		WebServer server;
		try
		{
			server = new WebApplication( WebApps.app( folder.getRoot(), null ).getPath() ).startup( "http://localhost:18161/app" );
		}
		finally
		{
			// The wrapper is removed as soon as startup returns; the server socket made during
			// startup keeps its accept override.
			SocketFactories.removeFactory( "tcp" );
		}
		// This first client takes the accept that shuts down input; it stays open until the
		// finally block.
		Socket first = new Socket( "localhost", 18161 );
		try
		{
			// A later client is served normally, showing that the server went on accepting after
			// the first channel failed.
			assertEquals( "plain", WebApps.get( "http://localhost:18161/app/a.txt" )[ 1 ] );
		}
		finally
		{
			first.close();
			server.shutdown();
		}
	}
}
