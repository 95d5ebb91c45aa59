/*
 * Builds the files that the web tests serve and gives them a small HTTP client. app writes static
 * files and a web.xml into dir/app, then calls compile. compile writes the Echo servlet source
 * under dir/src and compiles it into WEB-INF/classes with the system Java compiler, against the
 * test.classpath property, which must be set. get returns a fixed four-element array that callers
 * index by position.
 */
package electric.net.http;

import electric.Programs;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.tools.ToolProvider;

/**
 * Lays out the web application the tests run: a servlet compiled into WEB-INF/classes, static
 * files and a web.xml, with a security constraint on /secure/* when a realm is named.
 */
public class WebApps
{
	/**
	 * The servlet reads seen before keep can overwrite it, so a request that sets keep still
	 * answers the previous value. For example, keep=x first answers "hi demo null", and the next
	 * request in that session answers "hi demo x". ttl is in seconds.
	 */
	static final String SERVLET =
		"package app;\n" +
		"import java.io.*; import javax.servlet.http.*;\n" +
		"public class Echo extends HttpServlet {\n" +
		"  protected void service( HttpServletRequest req, HttpServletResponse res ) throws IOException {\n" +
		"    HttpSession session = req.getSession( true );\n" +
		"    String seen = (String) session.getAttribute( \"seen\" );\n" +
		"    if ( req.getParameter( \"keep\" ) != null ) session.setAttribute( \"seen\", req.getParameter( \"keep\" ) );\n" +
		"    if ( req.getParameter( \"ttl\" ) != null ) session.setMaxInactiveInterval( Integer.parseInt( req.getParameter( \"ttl\" ) ) );\n" +
		"    byte[] body = ( getInitParameter( \"greeting\" ) + \" \" + getServletContext().getInitParameter( \"site\" ) + \" \" + seen ).getBytes();\n" +
		"    res.setContentType( \"text/plain\" );\n" +
		"    res.setContentLength( body.length );\n" +
		"    res.getOutputStream().write( body );\n" +
		"  }\n" +
		"}\n";

	/**
	 * Writes the web application into dir/app and returns that folder. The servlet answers
	 * "greeting site seen" at /echo and at /secure/echo.
	 */
	public static File app( File dir, String realm ) throws Exception
	{
		File app = new File( dir, "app" );
		write( new File( app, "index.html" ), "home" );
		write( new File( app, "missing.html" ), "missing" );
		write( new File( app, "a.txt" ), "plain" );
		write( new File( app, "secure/s.txt" ), "secret" );
		write( new File( app, "WEB-INF/web.xml" ),
			"<web-app>\n" +
			" <context-param><param-name>site</param-name><param-value>demo</param-value></context-param>\n" +
			servlet( "echo", "/echo" ) + servlet( "guarded", "/secure/echo" ) +
			" <welcome-file-list><welcome-file>index.html</welcome-file></welcome-file-list>\n" +
			" <error-page><error-code>404</error-code><location>/missing.html</location></error-page>\n" +
			( realm == null ? "" :
			" <security-constraint>\n" +
			"  <web-resource-collection><web-resource-name>s</web-resource-name><url-pattern>/secure/*</url-pattern></web-resource-collection>\n" +
			"  <auth-constraint><role-name>boss</role-name></auth-constraint>\n" +
			" </security-constraint>\n" +
			" <login-config><auth-method>BASIC</auth-method><realm-name>" + realm + "</realm-name></login-config>\n" ) +
			"</web-app>\n" );
		compile( dir, "app.Echo", SERVLET, new File( app, "WEB-INF/classes" ) );
		return app;
	}

	/**
	 * Both servlet entries use app.Echo with greeting hi and differ only in name and URL pattern.
	 */
	private static String servlet( String name, String pattern )
	{
		return " <servlet><servlet-name>" + name + "</servlet-name><servlet-class>app.Echo</servlet-class>\n" +
			"  <init-param><param-name>greeting</param-name><param-value>hi</param-value></init-param></servlet>\n" +
			" <servlet-mapping><servlet-name>" + name + "</servlet-name><url-pattern>" + pattern + "</url-pattern></servlet-mapping>\n";
	}

	/**
	 * Compiles the source of the class into classes, against the program's class path.
	 */
	public static void compile( File dir, String className, String source, File classes ) throws Exception
	{
		// The source path follows the package, for example src/app/Echo.java for app.Echo.
		File file = new File( dir, "src/" + className.replace( '.', '/' ) + ".java" );
		write( file, source );
		classes.mkdirs();
		StringBuilder path = new StringBuilder();
		for( String entry : System.getProperty( "test.classpath" ).split( File.pathSeparator ) )
		{
			// An entry ending in * is replaced by every file in that folder; any other entry is
			// used as it stands.
			File[] files = entry.endsWith( "*" ) ? new File( entry.substring( 0, entry.length() - 1 ) ).listFiles() : new File[]{ new File( entry ) };
			for( File each : files )
				path.append( each ).append( File.pathSeparator );
		}
		// The null streams leave the compiler on the standard input, output and error; any
		// non-zero exit status becomes an IllegalStateException.
		if( ToolProvider.getSystemJavaCompiler().run( null, null, null, "-nowarn", "-d", classes.getPath(), "-cp", path.toString(), file.getPath() ) != 0 )
			throw new IllegalStateException( "cannot compile " + className );
	}

	public static void write( File file, String text ) throws Exception
	{
		// Creates missing parent folders, so nested paths such as WEB-INF/classes work; an
		// existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write( file.toPath(), text.getBytes( "UTF-8" ) );
	}

	/**
	 * GETs the url, following redirects, with request headers given as name, value pairs;
	 * returns { status, body, Set-Cookie, WWW-Authenticate }.
	 */
	public static String[] get( String url, String... headers ) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
		// headers are read in name, value pairs, for example "Cookie", cookie.
		for( int i = 0; i < headers.length; i += 2 )
			connection.setRequestProperty( headers[ i ], headers[ i + 1 ] );
		// getResponseCode sends the request; HttpURLConnection follows redirects by default.
		int status = connection.getResponseCode();
		// For status 400 and above the body comes from the error stream, because getInputStream
		// throws for those codes; this is how the 401 and 404 bodies stay readable.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		// A header that is absent gives null in its slot.
		return new String[]{ "" + status, Programs.read( in ), connection.getHeaderField( "Set-Cookie" ), connection.getHeaderField( "WWW-Authenticate" ) };
	}
}
