/*
 * Loads the bytes behind http and https URLs with an HTTP GET, after startup registers one shared
 * instance for both schemes; load failures come back as IOExceptions that name the URL.
 */
package electric.net.http.loader;

import electric.net.http.HTTPMessage;
import electric.util.Context;
import electric.util.loader.IResourceLoader;
import electric.util.loader.ResourceLoaders;
import electric.util.reflect.Reflect;

import java.io.IOException;
import java.net.ConnectException;

public class HTTPResourceLoader
  implements IResourceLoader
{
  public static void startup()
  {
    HTTPResourceLoader loader = new HTTPResourceLoader();
    ResourceLoaders.addResourceLoader( "http", loader );
    ResourceLoaders.addResourceLoader( "https", loader );
  }
  

  public byte[] loadResource( String url, Context props )
    throws IOException
  {
    try
    {
      return HTTPMessage.get( url, props );
    }
    catch ( ConnectException e )
    {
      // A refused connection is rethrown as the RMI ConnectException, whose message holds only the
      // URL.
      throw new java.rmi.ConnectException( "url = "+url );
    }
    catch ( IOException e )
    {
      throw (IOException) Reflect.cloneException( e, e.getMessage() + ": unable to load file " + url );  
    }
  }
  
}
