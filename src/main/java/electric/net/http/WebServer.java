package electric.net.http;

import electric.net.channel.IChannel;
import electric.net.channel.IChannelSink;
import electric.net.http.router.HTTPRouter;
import electric.net.servlet.Context;
import electric.net.servlet.IServletEnvironment;
import electric.net.servlet.ServletContainer;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketServer;
import electric.security.IGuard;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.thread.ThreadPool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;

/**
 * WebServer implementation.
 */

public final class WebServer
	implements IChannelSink, IServletEnvironment, IHTTPConstants

{

/**
 * Default socket timeout.
 */

public static final int DEFAULT_TIMEOUT = 15*1000;

/**
 * This registry is shared by every server in the JVM and keyed by listening port. startWebServer
 * uses it to reuse servers, and shutdown removes entries from it.
 */
private static final Hashtable portToWebServer = new Hashtable();

private ServletContainer servletContainer;
private HTTPRouter router;
private HTTPContext defaultContext;
private Hashtable mimeTypes;
private SocketServer socketServer;
private XURL xurl;
private int timeout;

{
servletContainer = new ServletContainer(this);
router = new HTTPRouter();
defaultContext = new HTTPContext(".");
mimeTypes = new Hashtable();
timeout = DEFAULT_TIMEOUT;
}


public WebServer (String url)
	throws IOException
{
this( url, ThreadPool.getShared(), SocketServer.getDefaultBacklog() );
}


/**
 * Constructs a WebServer and listens on the given url.
 * @param url - an HTTPS or HTTP url representing the location to listen on.
 * @param pool - a thread pool for this web server to use.
 * @param backlog - the size of the backlog list.
 * @exception IOException - if a network error occurs
 */

public WebServer (String url, ThreadPool pool, int backlog)
	throws IOException
{
xurl = new XURL(url);
XURL tcpxurl = HTTPUtil.getTCPXURL( xurl );
socketServer = new SocketServer( tcpxurl, backlog, pool, this );

// Port 0 lets the socket server choose a port. The URL is rebuilt with the actual port so that
// getXURL and the registry key reflect it.
if ( xurl.getPort() == 0 )
	xurl = new XURL( xurl.getProtocol(), xurl.getHost(), socketServer.getXURL().getPort(), xurl.getFile(), xurl.getReference() );

// The server is registered before startup, and a later server on the same port replaces this
// entry.
portToWebServer.put( new Integer(xurl.getPort()), this );

initMimeTypes();

try
	{
	// The default context is mounted at the empty pattern, with document base ".". Its
	// ServletException is rethrown as IOException to fit the constructor's signature.
	servletContainer.addContext("",defaultContext);
	}
catch (ServletException e)
	{
	// the server never starts: its socket is closed and its port freed in the registry
	socketServer.shutdown();
	portToWebServer.remove( new Integer(xurl.getPort()) );
	throw new IOException( e.toString() );
	}
}


/**
 * Services an HTTP request on the specified channel.
 * The channel is closed if the response has no content length.
 * @param  rawChannel - an HTTP channel
 */

public boolean service (IChannel rawChannel)
	throws IOException
{
SocketChannel channel = (SocketChannel)rawChannel;
// The timeout is read for each request, so setTimeout applies to connections serviced afterwards.
channel.setTimeout( timeout );

HTTPRequest request = new HTTPRequest(channel);
request.readHeader();
channel.setKeepAlive( request.isKeepAlive() );

HTTPResponse response = new HTTPResponse(request);

// Routes take precedence, and a routed request never reaches the servlet container.
if ( router.routes(request,response) )
	{
	response.flush();

	// as below, an answer without a length ends only when the connection closes
	if ( response.getContentLength() == -1 )
		channel.close();

	return true;
	}

try
	{
	servletContainer.service( request.getRequestURI(), request, response );
	response.flush();

	// A length of -1 means the client cannot tell where the body ends, so the connection is closed
	// even if keep-alive was requested.
	if ( response.getContentLength() == -1 )
		channel.close();

	return true;
	}
catch (ServletException e)
	{
	throw new IOException( e.toString() );
	}
}


/**
 * Returns the url that this server is listening on.
 */

public XURL getXURL()
{
return xurl;
}


/**
 * Helper method that returns a WebServer listening on the port specified.
 * @param port - the port that the WebServer is listening on
 */

public static WebServer getWebServer (int port)
{
return (WebServer)portToWebServer.get( new Integer(port) );
}


/**
 * Helper method that returns a WebServer listening on a specified url.
 * If none exists, one will be created and started.
 * @param url - the url that the WebServer should be listening on
 * @throws IOException - if a network error occurs
 */

public static WebServer startWebServer (String url)
	throws IOException
{
XURL xurl = new XURL(url);

xurl = new XURL( xurl.getProtocol(), xurl.getHost(), xurl.getPort(), null, null );

WebServer webServer = getWebServer( xurl.getPort() );
if ( webServer == null )
	{
	webServer = new WebServer(xurl.toString());
	webServer.startup();
	}
else
	{
	// A server already on this port is reused only when the protocol matches. The host is not
	// compared.
	if ( !webServer.getXURL().getProtocol().equals(xurl.getProtocol()) )
		throw new IOException("server "+webServer.getXURL()+" already running");
	}

return webServer;
}


/**
 * Starts the Web server. Once started, the Web server will begin processing
 * HTTP requests.
 * @throws  IOException  - if a network error occurs.
 */

public void startup()
	throws IOException
{
socketServer.startup();
}


/**
 * Shutsdown the Web server and stops it processing HTTP requests.
 * @throws  IOException  - if a network error occurs.
 */

public void shutdown()
	throws IOException
{
// Servlets are shut down before the socket stops, and the port is unregistered last.
servletContainer.shutdown();
socketServer.shutdown();
portToWebServer.remove( new Integer(xurl.getPort()) );
}


/**
 * Shuts down all of the web servers currently running.
 */

public static void shutdownAll()
{
Enumeration e = portToWebServer.elements();
while ( e.hasMoreElements() )
	{
	// Failures are ignored so that one server cannot stop the rest from shutting down. The
	// registry is cleared afterwards regardless.
	try	{
		((WebServer)e.nextElement()).shutdown();
		}
		catch (Exception ioe) {}
	}
portToWebServer.clear();
}


/**
 * Adds the Context instance at the specified pattern.
 * @param  pattern - a pattern to match on
 * @param  context - the context instance
 * @throws ServletException - if the servlet instance threw an exception when invoking the init() method
 */

public void addContext (String pattern, Context context)
		throws ServletException
{
servletContainer.addContext(pattern,context);
}


/**
 * Removes the context with the pattern from this web server.
 * @param  pattern - a valid Context pattern.
 */

public void removeContext (String pattern)
{
servletContainer.removeContext(pattern);
}


/**
 * Returns the context that is associated with the pattern.
 * Null is returned if no context exists for the pattern.
 * @param  pattern - a pattern that specifies a Context.
 */

public Context getContext (String pattern)
{
return servletContainer.getContext(pattern);
}


/**
 * Sets the default timeout for this WebServer.
 * @param timeout - the timeout in milliseconds
 */

public void setTimeout (int timeout)
{
this.timeout = timeout;
}


/**
 * Returns the default timeout for this WebServer in milliseconds.
 */

public int getTimeout()
{
return timeout;
}


/**
 * Sets the default document base. Any file that is requested from the web server will be
 * stored under this directory.
 * @param  docBase  - a valid directory
 */

public void setDocBase (String docBase)
{
defaultContext.setDocBase(docBase);
}


/**
 * Returns the default document base for this web server.
 */

public String getDocBase()
{
return defaultContext.getDocBase();
}


/**
 * Adds a default welcome file for this web server.
 * A welcome file is a file that is directly appeneded to a requested URI under the default
 * Web application context. If that file exists in the applications document base
 * then it is returned as the response to the HTTP request.
 * @param fileName - the welcome file
 */

public void addWelcomeFile (String fileName)
{
defaultContext.addWelcomeFile( fileName );
}


/**
 * Removes a default welcome file from this web server.
 * @param fileName - a welcome file
 */

public void removeWelcomefile (String fileName)
{
defaultContext.removeWelcomeFile( fileName );
}


/**
 * Guards all incoming requests on the specified pattern with the parameter guard.
 * @param pattern - a requested URI for a resource (must begin with a '/')
 * @param guard - a security guard
 */

public void addGuard (String pattern, IGuard guard)
{
defaultContext.addGuard( pattern, guard );
}


/**
 * Returns true if this WebServer has any routes to other endpoints.
 */

public boolean isRouting()
{
return router.isRouting();
}


/**
 * Adds a route for the specified URI to the default destination.
 * @param location - the location for the resource. May be an absolute
 * or relative URL or a file name.
 * <TABLE CELLPADDING=3 CELLSPACING=0 BORDER=1>
 * <TR>
 * <TD BGCOLOR="#CCCCFF" ALIGN="CENTER" CLASS="TableSubHeadingColor"><FONT SIZE="2"><B>Examples</B></FONT></TD>
 * <TD BGCOLOR="#CCCCFF" ALIGN="CENTER" CLASS="TableSubHeadingColor"><FONT SIZE="2"><B>Route</B></FONT></TD>
 * </TR>
 * <TR>
 * <TD><FONT SIZE="-1">/site/index.html</FONT></TD>
 * <TD><FONT SIZE="-1">/site/index.html</FONT></TD>
 * </TR>
 * <TR>
 * <TD><FONT SIZE="-1">index.html</FONT></TD>
 * <TD><FONT SIZE="-1">pattern+'/index.html'</FONT></TD>
 * </TR>
 * <TR>
 * <TD><FONT SIZE="-1">http://www.example/home.htm</FONT></TD>
 * <TD><FONT SIZE="-1">http://www.example/home.htm</FONT></TD>
 * </TR>
 * </TABLE>
 * @throws MalformedURLException - if an invalid route is given.
 */

public void addRoute (String pattern, String location)
	throws MalformedURLException
{
router.addRoute( pattern, location );
}


/**
 * Removes a route for the specified Web resource.
 * @param  path  - a requested URI
 */

public void removeRoute (String path)
{
router.removeRoute( path );
}


/**
 * Returns the routes being used by this Web server
 */

public Hashtable getRoutes()
{
return router.getRoutes();
}


/**
 * Adds a mime type to the known set of mime types used by this Web server.
 * @param  extension   - a file extension that the mime type applies to ie "xml"
 * @param  mimeType    - a mime type associated with the extension
 */

public void addMimeType (String extension, String mimeType)
{
mimeTypes.put( extension, mimeType );
}


/**
 * Removes the mime type associated with the extension from the set of known mime types
 * used by this Web server.
 * @param  extension   - a file extension that the mime type applies to ie "xml"
 */

public void removeMimeType (String extension)
{
mimeTypes.remove( extension );
}


/**
 * Returns the mime type associated with the extension.
 * @param  extension - a file extension
 */

public String getMimeType (String extension)
{
String type = (String)mimeTypes.get(extension);
// An unmapped extension falls back to text/plain.
if ( type == null )	type = "text/plain";
return type;
}


/**
 * Returns the Hashtable containing the mime types used by this Web server.
 */

public Hashtable getMimeTypes()
{
// This is the live table, so changes to it take effect in this server.
return mimeTypes;
}


private void initMimeTypes()
{
// The empty key covers names without an extension.
addMimeType( "", "text/plain"); // default type
addMimeType( "txt", "text/plain");
addMimeType( "html", "text/html");
addMimeType( "htm", "text/html");
addMimeType( "xml", "text/xml");
addMimeType( "wsdl", "text/xml");

// adding WAP specific mime types
addMimeType( "wml", "text/vnd.wap.wml");
addMimeType( "wbmp", "image/vnd.wap.wbmp");
addMimeType( "wmlc", "application/vnd.wap.wmlc");
addMimeType( "wmls", "text/vnd.wap.wmlscript");
addMimeType( "wmlsc", "application/vnd.wap.wmlscriptc");
}

}
