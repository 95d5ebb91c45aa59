/*
 * Forwards to Streams.getURL, which builds the URL from the file's absolute path through its URI.
 */
package electric.util.io;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * File helpers.
 */
public final class FileUtil
{
   private FileUtil()
   {
   }

   /**
    * Returns the file: URL of file.
    */
   public static URL getURL( File file )
      throws MalformedURLException
   {
      return Streams.getURL( file );
   }
}
