/*
 * Runs the Electric HTTP server inside a servlet container. The constructor starts the platform;
 * init installs the servlet's class loader, sets the registry root and runs an optional XML
 * command file. When a URL is configured, init registers the server at once; otherwise the first
 * request does it from that request's host, port and paths. Registering sets the base URL, creates
 * an HTTP GET servlet when the web application has real file paths, builds one handler per
 * registered handler type and adds the server to Servers. Each request is offered to the handlers
 * in order, then to the GET servlet.
 */
package electric.server.http;

import electric.net.http.IHTTPConstants;
import electric.net.http.get.HTTPGetServlet;
import electric.platform.Platform;
import electric.server.IServer;
import electric.server.Servers;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.RedirectException;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.Streams;
import electric.xml.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Java servlet server implementation. This will embed Electric HTTP stuff
 * in Java servlet.
 */
public final class ServletServer extends HttpServlet implements IServer, IHTTPConstants
{
   /**
    * Handler classes shared by all instances. Each needs a public constructor taking a
    * ServletServer, and must be added before a server registers, since handlers are built only
    * then.
    */
   private static Class[] handlerTypes = new Class[0];
   private static final Class[] CTOR_TYPES = new Class[]{ ServletServer.class };
   
   /**
    * Per-instance handlers, consulted in array order for every request.
    */
   private IServletHandler[] handlers = new IServletHandler[0];
   private String root;
   private XURL path;
   private HTTPGetServlet httpGet;
  
   public ServletServer()
   {
      Platform.startup(); 
   }
   
   public String toString()
   {
      return "ServletServer( path="+path+", root="+root+" )";
   }
   
   protected void service( HttpServletRequest req, HttpServletResponse resp )
     throws IOException, ServletException
   {
      // The thread's context carries the request and response so code reached from the handlers
      // can read them; the finally block removes them so a reused thread does not keep them.
      Context context = Context.thread();
      
      context.setProperty( "httpRequest", req );
      context.setProperty( "httpResponse", resp );
      
      // With no electric.http.url, the first request sets the server URL. It is built from the
      // host name, port, context path and servlet path. Concurrent first requests take turns, so
      // only one of them sets up the server and the others wait until it is done.
      synchronized( this )
      {
         if ( path == null )
         {
            String protocol = req.isSecure() ? "https" : "http";
            InetAddress address = InetAddress.getByName( req.getServerName() );
            String pathValue = address.getHostName() + ":" + req.getServerPort() + req.getContextPath() + req.getServletPath();

            addServer( protocol + "://" + pathValue );
         }
      }
      
      try
      {
         // The first handler that returns true ends the request. Otherwise the request goes to the
         // HTTP GET servlet, or gets a 404 when there is none.
         for ( int i = 0; i < handlers.length; i++ )
         {
            if ( handlers[ i ].service( this, req, resp ) )
               return;
         }
   
         if ( httpGet == null )
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
         else
            httpGet.service( req, resp );
      }
      catch( RedirectException e )
      {
         resp.sendRedirect( e.getPath() );
      }
      finally
      {
         context.removeProperty( "httpRequest" );
         context.removeProperty( "httpResponse" );
      }
   }

   /**
    * Static, so the type list applies to every ServletServer that registers afterwards.
    */
   public static void addHandlerType( Class type )
   {
      handlerTypes = (Class[]) ArrayUtil.addElement( handlerTypes, type );
   }
   
   public static void removeHandlerType( Class type )
   {
      handlerTypes = (Class[]) ArrayUtil.removeElement( handlerTypes, type );
   }
   
   public void addHandler( IServletHandler handler )
   {
      handlers = (IServletHandler[]) ArrayUtil.addElement( handlers, handler );
   }
   
   public void removeHandler( IServletHandler handler )
   {
      handlers = (IServletHandler[]) ArrayUtil.removeElement( handlers, handler );
   }

   public void init( ServletConfig config ) throws ServletException
   {
      super.init( config );
      
      // The class loader and root are set first, so both are in place when the command file runs.
      ClassLoaders.setClassLoader( getClass().getClassLoader() );

      setRoot( getParameter( config, "electric.http.registry" ) );
      
      String commands = getParameter( config, "electric.commands" );
      
      if ( commands != null )
      {
         try
         {
            executeCommands( config, commands );
         }
         catch( Throwable t )
         {
            // Any failure in the command file is printed and rethrown as ServletException, so the
            // container does not put the servlet into service.
            t.printStackTrace();
            
            throw new ServletException( t.toString() );
         }
      }
      
      String url = getParameter( config, "electric.http.url" );
      
      // With a configured URL the server registers now, and service never builds one from a
      // request.
      if ( url != null )
         addServer( url );
   }
   
   private String getParameter( ServletConfig config, String name )
   {
      // Init parameters take precedence over system properties of the same name.
      String value = config.getInitParameter( name );
      
      if ( value != null )
         return value;
      
      return Context.getSystemProperty( name );
   }
   
   private void initHandlers() throws ServletException
   {
      // Any constructor failure aborts registration with a ServletException; an
      // InvocationTargetException is unwrapped so the message comes from the constructor's own
      // exception.
      for ( int i = 0; i < handlerTypes.length; i++ )
      {
         try
         {
            Constructor c = handlerTypes[ i ].getConstructor( CTOR_TYPES );
            
            addHandler( (IServletHandler) c.newInstance( new Object[]{ this } ) );
         }
         catch ( InvocationTargetException e )
         {
            throw new ServletException( e.getTargetException().toString() );
         }
         catch ( Exception e )
         {
            throw new ServletException( e.toString() );
         }
      }
   }

   private void addServer( String url ) throws ServletException
   {
      setPath( url );
      
      // getRealPath returns null when the container cannot map paths to files, as with an
      // application run from an unexpanded archive. Then there is no GET servlet, and requests no
      // handler takes get a 404.
      if ( getServletConfig().getServletContext().getRealPath( "somefile" ) != null )
      {
         // The GET servlet is given the file part of the server URL.
         httpGet = new HTTPGetServlet( path.getFile() );
         httpGet.init( getServletConfig() );
      }
         
      // Handlers are built only here, so handler types added after registration are not used by
      // this instance.
      initHandlers();

      // Servers learns of this instance under its URL string.
      Servers.addServer( url, this );
   }

   public String getType()
   {
      return "http";
   }

   public String getRoot()
   {
      return root;
   }

   private void setRoot( String value )
   {
      // No setting means root "/"; "-" means no root, so getRoot returns null; any other value
      // gets a trailing slash, so "services" becomes "services/".
      if ( value == null )
      {
         root = "/";
         return;
      }

      if ( value.equals( "-" ))
      {
         root = null;
         return;
      }
      
      if ( value.endsWith( "/" ))
         root = value;
      else
         root = value + "/";
   }
   
   public XURL getPath()
   {
      return path;
   }

   public String getPath( String file )
   {
      // With root "services/" and file "a.wsdl" or "/a.wsdl" this gives "services/a.wsdl". With
      // no root it gives "/a.wsdl".
      return Strings.splice( root == null ? "/" : root, file );
   }

   private void setPath( String value ) throws ServletException
   {
      try
      {
         path = new XURL( value );
      }
      catch ( MalformedURLException e )
      {
         // A malformed URL becomes a ServletException, failing init or the request that triggered
         // registration.
         throw new ServletException( e.toString() );
      }
   }
   
   private void executeCommands( ServletConfig config, String file ) throws Throwable
   {
      ServletContext context = config.getServletContext();
      
      // The file is looked up as a web application resource, then as a file path, then as a path
      // under the application's real directory. The first one found is read, and if none exists an
      // IllegalArgumentException is thrown.
      InputStream in = context.getResourceAsStream( file );
      
      if ( in == null )
      {
         File f = new File( file );
         
         if ( !f.exists() )
            f = new File( context.getRealPath( file ));
         
         if ( !f.exists() )
            throw new IllegalArgumentException( "cannot find "+file );
         
         in = new FileInputStream( f );
      }
      
      // The whole stream is read and closed, then parsed as an XML Document, which Commands
      // executes.
      byte[] data = Streams.readFully( in );
      
      in.close();
      
      Commands.execute( new Document( data ) );
   }
}
