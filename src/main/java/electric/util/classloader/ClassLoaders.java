/*
 * Loads classes through a replaceable class loader and reads resources from file: or other URLs.
 * setClassLoader stores the loader in a static field shared by all threads; loadClass tries it, or
 * else the context loader, and then this class's own loader.
 */
package electric.util.classloader;

import electric.util.XURL;
import electric.util.io.Streams;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads classes and resources through one class loader, which a servlet container can replace with
 * setClassLoader. Until then the thread's context class loader is used.
 */
public final class ClassLoaders
{
  /**
   * Null until setClassLoader is called; a later call replaces it for every caller.
   */
  private static ClassLoader classLoader;

  public static void setClassLoader( ClassLoader loader )
  {
    classLoader = loader;
  }

  /**
   * Tries the class loader first and this class's own loader when it fails.
   */
  public static Class loadClass( String className )
    throws ClassNotFoundException
  {
    try
    {
      return Class.forName( className, true, getClassLoader() );
    }
    catch ( ClassNotFoundException e )
    {
      // One-argument Class.forName uses the loader that defined ClassLoaders, giving a second
      // chance when the chosen loader cannot see the class.
      return Class.forName( className );
    }
  }

  /**
   * Returns the content of url, which is read as for getInputStream.
   */
  public static byte[] loadResource( String url )
    throws IOException
  {
    InputStream in = getInputStream( url );

    try
    {
      return Streams.readFully( in );
    }
    finally
    {
      // Closed in finally, so the stream is released even when reading fails.
      in.close();
    }
  }

  /**
   * For "file:/path" the path is read as XURL does (the text after "file:/"); other URLs are
   * opened with java.net.URL.
   */
  public static InputStream getInputStream( String url )
    throws IOException
  {
    if ( XURL.isFileURL( url ) )
      return new FileInputStream( url.substring( 6 ) );

    return new URL( url ).openStream();
  }

  private static ClassLoader getClassLoader()
  {
    if ( classLoader != null )
      return classLoader;

    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return loader != null ? loader : ClassLoaders.class.getClassLoader();
  }
}
