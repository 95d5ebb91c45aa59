package electric.server.http;

import electric.util.RedirectException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A handler that ServletServer offers each request to. A handler type is registered with
 * ServletServer.addHandlerType and needs a public constructor taking the ServletServer.
 */
public interface IServletHandler
{
   /**
    * services the request and returns true, or returns false to leave it to the next handler.
    * A RedirectException makes the server redirect to its path.
    */
   public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response )
     throws IOException, RedirectException;
}
