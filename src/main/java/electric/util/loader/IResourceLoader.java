/*
 * Contract for a loader that returns a resource's whole content as bytes.
 */
package electric.util.loader;

import electric.util.Context;

import java.io.IOException;

/**
 * Loads resources for one protocol; see ResourceLoaders.
 */
public interface IResourceLoader
{
  byte[] loadResource( String url, Context context ) throws IOException;
}
