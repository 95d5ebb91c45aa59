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
    * starts the HTTP subsystem; servers are started by startup( url, ... )
    */
   public static void startup()
   {
   }

   /**
    * mounts a ServletServer for the registry under root at the url's path, in the context or in
    * a new one serving docBase, starting the web server for the url if need be
    */
   public static void startup( String url, String root, String docBase, HTTPContext context )
      throws IOException
   {
      XURL xurl = new XURL( url );
      WebServer webServer = WebServer.startWebServer( url );

      // A context given by the caller is used as it is, and docBase is then ignored.
      if ( context == null )
         context = new HTTPContext( docBase, new RegistryGuards() );

      // ServletServer.init reads these and registers the server in Servers
      Config config = new Config( "servlet-server", new ServletServer() );
      config.addInitParameter( "electric.http.url", url );
      // Without a root, the registry parameter is left out.
      if ( root != null )
         config.addInitParameter( "electric.http.registry", root );

      context.addConfig( "/*", config );

      try
      {
         webServer.addContext( xurl.getFile(), context );
      }
      catch ( ServletException e )
      {
         // Only the text of the ServletException is carried into the IOException.
         throw new IOException( e.toString() );
      }
   }
}
