package electric.net.servlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
* Context for a servlet instance
*/
public final class Config implements ServletConfig
{
	private String name;
	private Hashtable parameters = new Hashtable();
	private String className;
	private Context context;
	private String pattern = null;
	/**
	 * With the default of 1, startup() loads the servlet. Only -1 skips loading at startup.
	 */
	private int startupOrder = 1;
	private boolean initialized = false;

	//-- either passed to the constructor or loaded in getServlet
	private Servlet servlet = null;

	/**
	* Create new servlet config with given servlet class name
	* @param name name this servlet will be known under
	* @param className name of the servlet class
	*/
	public Config( String name, String className )
	{
		this.name = name;
		this.className = className;
	}

	/**
	* Create new servlet config with given servlet
	* @param name name this servlet will be known under
	* @param servlet the servlet instance
	*/
	public Config( String name, Servlet servlet )
	{
		this.name = name;
		this.servlet = servlet;
		this.className = servlet.getClass().getName();
	}

	public String toString()
	{
		return "Config( name=" + name +
			", classname=" + className +
			", parameters=" + parameters + " )";
	}

	public int getLoadOnStartup()
	{
		return startupOrder;
	}

	public void setLoadOnStartup( int order )
	{
		startupOrder = order;
	}

	public String getClassName()
	{
		return className;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext( Context context )
	{
		this.context = context;
	}

	/** 
	* All parameters which will be  present in the ServletConfig instance
	* when it is passed to the applicaton servlet.
	*/
	public Hashtable getInitParameters()
	{
		return parameters;
	}

	/**
	* Get the value of a named initialization parameter.
	* @param name name of param
	*/
	public String getInitParameter( String name )
	{
		return (String)parameters.get( name );
	}

	/**
	* Get the names of parameters
	*/
	public Enumeration getInitParameterNames()
	{
		return parameters.keys();
	}

	/**
	* Add an initialization parameter.
	* @param name name of param
	* @param value value of paraam
	*/
	public void addInitParameter( String name, String value )
	{
		parameters.put( name, value );
	}

	/**
	* Remove an initialization parameter
	* @param name name of param
	*/
	public void removeInitParameter( String name )
	{
		parameters.remove( name );
	}

	/**
	* The url pattern for this config
	*/
	public String getPattern()
	{
		return pattern;
	}

	public void setPattern( String pattern )
	{
		this.pattern = pattern;
	}

	public ServletContext getServletContext()
	{
		return context;
	}

	public String getServletName()
	{
		return name;
	}

	/**
	* Obtain an instance of the servlet.
	*/
	public synchronized Servlet getServlet()
		throws ServletException
	{
		if ( servlet == null )
		{
			try
			{
				// The class is loaded through the context, so setContext must have run first;
				// addConfig does that.
				servlet = (Servlet)context.loadClass( className ).newInstance();
			}
			catch ( Exception e )
			{
				throw new ServletException( "unable to find servlet class. make sure it is available in either WEB-INF\\classes or WEB-INF\\lib directories\n"+e.toString() );
			}
		}

		//-- init servlet if it hasn't been initialized yet
		if ( !initialized )
		{
			// init runs once per instance, including a servlet passed to the constructor. Because
			// this method is synchronized, concurrent first requests cannot run init twice.
			servlet.init( this );
			// The flag is set only after init returns, so an init that throws is tried again on
			// the next call.
			initialized = true;
		}

		return servlet;
	}

	public void service( ServletRequest request, ServletResponse response )
		throws IOException, ServletException
	{
		// Every request goes through getServlet, which loads and initializes the servlet on first
		// use.
		getServlet().service( request, response );
	}

	/**
	* The path on the servlet config is the portion of the remaining portion
	* of the request path after the url pattern char common with the context..
	* if the request path is the context path exactly then the servlet path is "/"
	*/
	public String getServletPath( String path )
	{
		if ( pattern.startsWith( "/*" ) || pattern.equals( "/" ) ) 
		{
			return "/";
		}
		else if ( pattern.startsWith( "*." ) )
		{
			if ( context.getPath().equals( "/" ) )
				return path;

			return path.substring( context.getPath().length() );
		}
		else
		{
			int i = pattern.indexOf( "*" );
			if ( i != -1 )
				return pattern.substring(0, i);
			else if ( !pattern.endsWith( "/" ) )
				return pattern+"/";
	
			return pattern;
		}
	}

	public synchronized void startup()
		throws ServletException
	{
		if ( startupOrder != -1 )
			getServlet();
	}

	public synchronized void shutdown()
	{
		if ( servlet != null )
		{
			try
			{
				// Errors from destroy are swallowed, so one failing servlet does not stop the
				// shutdown of the others.
				servlet.destroy();
			}
			catch ( Throwable ignore )
			{
			}
			servlet = null;
		}
	}
}
