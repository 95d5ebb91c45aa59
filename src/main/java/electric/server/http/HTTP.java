package electric.server.http;

import electric.net.http.HTTPContext;
import electric.net.http.WebServer;
import electric.net.servlet.Config;
import electric.util.XURL;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Starts servers that publish the registry over HTTP.
 */
public final class HTTP
{
   /**
    * starts the HTTP subsystem of the platform. Servers are started by startup( url, ... ), so
    * there is nothing to set up here.
    */
   public static void startup()
   {
   }

   /**
    * starts a ServletServer at the url: the web server on the url's host and port is started if
    * it is not already running, and the ServletServer is mounted at the url's path in the given
    * context, or in a new context serving files from docBase when context is null. The server
    * maps requests onto the registry under root ("-" for none) and registers itself in Servers.
    */
   public static void startup( String url, String root, String docBase, HTTPContext context )
      throws IOException
   {
      XURL xurl = new XURL( url );
      WebServer webServer = WebServer.startWebServer( url );

      if ( context == null )
         context = new HTTPContext( docBase, new RegistryGuards() );

      // ServletServer.init reads these and registers the server in Servers
      Config config = new Config( "servlet-server", new ServletServer() );
      config.addInitParameter( "electric.http.url", url );
      if ( root != null )
         config.addInitParameter( "electric.http.registry", root );

      context.addConfig( "/*", config );

      try
      {
         webServer.addContext( xurl.getFile(), context );
      }
      catch ( ServletException e )
      {
         throw new IOException( e.toString() );
      }
   }
}
