/*
 * An IOException that carries the path to send the client to; the exception message also names
 * that path.
 */
package electric.util;

import java.io.IOException;

/**
 * Thrown to send the client to another path.
 */
public class RedirectException extends IOException
{
   private String path;

   public RedirectException( String path )
   {
      super( "redirect to " + path );
      this.path = path;
   }

   /**
    * Returns the path to redirect to.
    */
   public String getPath()
   {
      return path;
   }
}
