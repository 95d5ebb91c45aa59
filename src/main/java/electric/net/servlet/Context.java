package electric.net.servlet;

import electric.platform.Platform;
import electric.util.Strings;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
* A servlet context represents the context of the Servlet API. Servlets execute within a context
* of which there is one or more registered with a ServletContainer. A context provides support 
* for services such as request dispatching, logging, attributes, init parameters, resources, and
* path accnmodation.
*/
public class Context implements ServletContext
{
	/**
	 * Log category used by all the log methods here.
	 */
	static final long SERVLET_EVENT = Log.getCode( "SERVLET" );

	/**
	 * Maps a request path to the Config found for it. It is replaced on each addConfig so that new
	 * patterns take effect.
	 */
	private Hashtable cache = new Hashtable();
	private String path;
	private String docBase;
	private Hashtable configs = new Hashtable();
	private Hashtable attributes = new Hashtable();
	private Hashtable parameters = new Hashtable();
	private Hashtable mimeTypes = new Hashtable();
	private ClassLoader loader;
	private ServletContainer container;

	public Context( String docBase )
	{
		this.docBase = docBase;

		// With no docBase no loader is built, and servlet classes come from Class.forName.
		if ( docBase != null )
		{
			try
			{
				initLoader();
			}
			catch ( IOException e )
			{
				// A failure here only leaves the loader null.
				e.printStackTrace();
			}
		}
	}

	public String toString()
	{
		return "Context( path=" + path +
			", docBase=" + docBase +
			", configs=" + configs + " )";
	}

	/**
	* Add servlet config for a path
	* @param path servlet path
	* @param config new config
	*/
	public void addConfig( String path, Config config )
	{
		// The context is set before registration because the config needs it to load its class and
		// to compute servlet paths.
		config.setContext( this );
		config.setPattern( path );

		//-- register and flush the dispatch cache
		configs.put( path, config );
		flushCache();
	}

	/**
	* Get Config associated with a path
	*/
	public Config getConfig( String path )
	{
		return (Config)configs.get( path );
	}

	public Hashtable getConfigs()
	{
		return configs;
	}

	/**
	* The container with which this context is associated.
	*/
	public ServletContainer getContainer()
	{
		return container;
	}

	public void setContainer( ServletContainer container )
	{
		this.container = container;
	}

	/**
	* The path prefix of this context which will dictate which request paths
	* will be mapped to this context.
	*/
	public String getPath()
	{
		return path;
	}

	public void setPath( String path )
	{
		// Forces a leading slash and drops a trailing one, except for the root. "app/" becomes
		// "/app", and "" becomes "/".
		if ( !path.startsWith( "/") )
			path = "/" + path;

		if ( path.endsWith( "/") && !path.equals("/") )
			path = path.substring( 0, path.length()-1 );

		this.path = path;
	}

	/**
	* The document base of the context, which can be null.
	*/
	public String getDocBase()
	{
		return docBase;
	}

	public void setDocBase( String docBase )
	{
		this.docBase = docBase;
	}


	/******************************************************************************
	*
	* Implementation of ServletContext
	*
	******************************************************************************/

	public Object getAttribute( String name )
	{
		return attributes.get( name );
	}

	public Enumeration getAttributeNames()
	{
		return attributes.keys();
	}

	public void removeAttribute( String name )
	{
		attributes.remove( name );
	}

	public void setAttribute( String name, Object value )
	{
		//-- a null value removes the attribute, as the Servlet API has it
		if ( value == null )
			attributes.remove( name );
		else
			attributes.put( name, value );
	}

	public String getInitParameter( String name )
	{
		return (String)parameters.get( name );
	}

	public Enumeration getInitParameterNames()
	{
		return parameters.keys();
	}

	public void addInitParameter( String name, String value )
	{
		parameters.put( name, value );
	}

	public void removeInitParameter( String name )
	{
		parameters.remove( name );
	}

	public int getMajorVersion()
	{
		// Together with getMinorVersion, this reports Servlet API 2.2.
		return 2;
	}

	public int getMinorVersion()
	{
		return 2;
	}

	/**
	* Writes the specified message and exception to a servlet log file,
	* typically an event log file.
	*/
	public void log( Exception exception, String msg )
	{
		// The arguments are swapped so this can reuse the Throwable overload.
		log( msg, exception );
	}

	/**
	* Writes the specified message to a servlet log file,
	* typically an event log file.
	*/
	public void log( String msg )
	{
		Log.log( SERVLET_EVENT, msg );
	}

	/**
	* Writes the specified message and a stack trace of the specified
	* exception to a servlet log file.
	*/
	public void log( String msg, Throwable ex )
	{
		StringWriter writer = new StringWriter();
		// The stack trace goes into the message as text, because Log takes a single string.
		ex.printStackTrace( new PrintWriter(writer) );

		Log.log( SERVLET_EVENT, msg +" - "+writer.toString() );
	}

	public RequestDispatcher getNamedDispatcher( String name )
	{
		Enumeration e = configs.elements();
		while( e.hasMoreElements() )
		{
			Config config = (Config)e.nextElement();
			// Returns the first config whose name matches, ignoring case. Hashtable order decides
			// which one wins when names repeat.
			if ( config.getServletName().equalsIgnoreCase( name ) )
				return new ServletRequestDispatcher( config, null );
		}

		return null;
	}

	public RequestDispatcher getRequestDispatcher( String path )
	{
		//-- ensure path starts with /
		path = Strings.splice( "/", path );

		// Matching uses Strings.head(path,'?'), while the dispatcher below gets the whole path.
		Config config = matchConfig( Strings.head(path,'?') );
		if ( config == null )
			return null;

		//-- apply context path if necessary
		if ( !path.startsWith( this.path ) )
			path = Strings.splice( this.path, path );

		return new ServletRequestDispatcher( config, path );
	}

	public URL getResource( String path )
		throws MalformedURLException
	{
		//-- a path without a protocol is a file under the document base
		if ( path.indexOf(":") == -1 )
			return Streams.getURL( new File(docBase, path) );

		return new URL(path);
	}

	public InputStream getResourceAsStream( String path )
	{
		// Resolved as getResource resolves it, against docBase; null when it cannot be read.
		try
		{
			return getResource( path ).openStream();
		}
		catch ( IOException e )
		{
			return null;
		}
	}

	public ServletContext getContext( String path )
	{
		return container.getContext( path );
	}

	public String getRealPath( String path )
	{
		// Null when the context has no docBase.
		return (docBase == null)? null : Strings.splice( docBase, path );
	}

	public String getServerInfo()
	{
		return "GLUE/"+Platform.getPlatform().getMajorVersion()+"."+Platform.getPlatform().getMinorVersion();
	}

	public void addMimeType( String extension, String type )
	{
		mimeTypes.put( extension, type );
	}

	public void removeMimeType( String extension )
	{
		mimeTypes.remove( extension );
	}

	public String getMimeType( String extension )
	{
		//-- first check local cache of mime types added with addMimeType
		String mimeType = (String)mimeTypes.get(extension);
		// Types added to this context take precedence over the container's defaults.
		if ( mimeType != null )
			return mimeType;

		//-- return from default mime types defined in environment
		return container.getEnvironment().getMimeType(extension);
	}

	public Hashtable getMimeTypes( )
	{
		return mimeTypes;
	}

	public Servlet getServlet( String name )
	{
		return null;
	}

	public Enumeration getServletNames()
	{
		return null;
	}

	public Enumeration getServlets()
	{
		return null;
	}

	/**
	* Dispatch a request to the appropriate servlet within this context
	* The path is expected to start with this context. The returned Config
	* is either the servlet config which serviced the request or null if there
	* no matching servlet pattern
	*/
	public Config service( String pathInfo, ServletRequest request, ServletResponse response )
		throws IOException, ServletException
	{
		//-- strip context, which the root context "/" leaves whole
		if ( path.length() > 1 )
			pathInfo = pathInfo.substring( path.length() );

		//-- match a config instance
		Config config = matchConfig( pathInfo );
		if ( config == null )
			return null;

		//-- pass incoming request and response to servlet's service() method
		config.service( request, response );
		return config;
	}

	protected Config matchConfig( String path )
	{
		//-- from the dispatch cache?
		Config config = getCache( path );
		// Only hits are cached, so a path with no match is searched again on every request.
		if ( config == null )
		{
			//-- find an appropriate config
			config = findConfig( path );

			//-- add to the dispatch cache
			if ( config != null )
				putCache( path, config );
		}
		
		return config;
	}

	private Config findConfig( String path )
	{
		//-- first look for an exact match on the path
		Config config = getConfig( path );
		if ( config != null )
			return config;

		//-- one or more directories ?
		int i = path.lastIndexOf( '/' );
		while( i >= 0 )
		{
			//-- ends with /?
			config = getConfig( path.substring( 0, i+1 )+"*" );
			if ( config != null )
				return config;

			// Moves to the next shorter directory. At i=0 the search starts from -1, returns -1
			// and ends the loop.
			i = path.lastIndexOf( '/', i-1 );
		}

		//-- ends with .extension ?
		i = path.lastIndexOf( '.' );
		if ( i >= 0 )
		{
			config = getConfig( "*."+path.substring(i+1) );
			if ( config != null )
				return config;
		}

		//-- do we have a default config?
		config = getConfig( "/" );
		if ( config != null )
			return config;

		//-- do we have a root config
		return getConfig( "" );
	}

	public void startup()
		throws ServletException
	{
		Enumeration e = configs.elements();

		// A ServletException from one config stops the loop, and later configs are not started.
		while( e.hasMoreElements() )
			((Config)e.nextElement()).startup();
	}

	public void shutdown()
	{
		Enumeration e = configs.elements();

		// Config.shutdown swallows destroy errors, so every config is reached.
		while( e.hasMoreElements() )
			((Config)e.nextElement()).shutdown();
	}

	/******************************************************************************
	* Private Methods
	******************************************************************************/

	private void putCache( String path, Config config )
	{
		cache.put( path, config );
	}

	private Config getCache( String path )
	{
		return (Config)cache.get( path );
	}

	private void flushCache()
	{
		cache =new Hashtable();
	}

	//-- init loader from JAR / ZIPs in WEB-INF/lib and directories in WEB-INF/classes
	private void initLoader()
		throws IOException
	{
		Vector vector= new Vector();

		// WEB-INF/classes goes into the array ahead of the lib archives, so it is searched before
		// them.
		File file = new File(docBase+"/WEB-INF/classes");
		if ( file.exists() )
			vector.addElement( Streams.getURL(file) );

		file = new File(docBase+"/WEB-INF/lib");
		if ( file.exists() )
		{
			File files[] = Streams.listFiles( file );
			for( int i=0; i<files.length; i++ )
			{
				String filename = files[i].getName();
				// Only names ending in ".jar" or ".zip" are used, and the comparison is
				// case-sensitive.
				if ( filename.endsWith(".jar") || filename.endsWith(".zip" ))
					vector.addElement( Streams.getURL(files[i]) );
			}
		}

		URL urls[] = new URL[ vector.size() ];
		vector.copyInto( urls );

		//-- access URLClassLoader dynamically
		try
		{
			Class urlLoader = Class.forName("java.net.URLClassLoader");

			// Uses URLClassLoader(URL[]), which takes the default parent loader. Any reflective
			// failure leaves the loader null.
			Constructor constructor = urlLoader.getConstructor( urls.getClass() );
			loader = (ClassLoader)constructor.newInstance( new Object[] {urls} );
		}
		catch (Exception ignore)
		{
			//-- loader stays null, classes are then loaded with Class.forName
		}
	}

	/**
	* Load a class for this context, using the context's ClassLoader
	* when one could be created.
	*/
	public Class loadClass( String classname )
		throws ClassNotFoundException
	{
		//-- class loader couldn't be created
		if ( loader == null )
			return Class.forName( classname );

		return loader.loadClass( classname );
	}
}
