package electric.util.loader;

import electric.util.Context;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;

import java.io.IOException;
import java.util.Hashtable;

/**
 * a ResourceLoaders object stores ResourceLoaders for various protocols.
 */
public class ResourceLoaders {
  /**
   * One table is shared by all callers and keyed by protocol name. Hashtable synchronizes each put
   * and get.
   */
  private static final Hashtable loaders = new Hashtable();

/**
 * adds a resource loader for the specified protocol
 * @param	protocol the protocol (such as "file")
 * @param   loader the loader to use for that specific protocol
 */
  public static void addResourceLoader(String protocol, IResourceLoader loader) {
    // A later registration for the same protocol replaces the earlier one.
    loaders.put(protocol, loader);
  }

/**
 * return the contents of the resource denoted by the <i>resource</i> string.
 * @param	resource a String representing a resource. For example,
 * "ftp://host/path/name" or "file:/path/name". If no protocol is specified, "file" is assumed
 * @return	contents of the specified resource
 */
  public static byte[] loadResource(String resource, Context context) throws IOException {
    // A bare path gets the file protocol, e.g. "conf/a.xml" becomes "file:/conf/a.xml".
    if (!XURL.hasProtocol(resource))
      resource = "file:/" + resource;

    XURL xurl = new XURL(resource);

    IResourceLoader loader = (IResourceLoader)loaders.get(xurl.getProtocol());

    // Protocols with no registered loader fall back to ClassLoaders.
    if (loader != null)
      return loader.loadResource(resource, context);
    else
      return ClassLoaders.loadResource(resource);
  }
}
