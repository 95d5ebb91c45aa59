package electric.xml.io.mapping;

import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;

/**
 * Loads a map document from an individual file.
 */
public final class FileLoader implements ILoader, ILoaderConstants
{
 /**
  * Loads the map document stored in the given file.
  *
  * @param path a path to load mappings from.
  */
  public Document[] loadMappings( String path )
    throws ParseException, IOException
  {
    if ( Log.isLogging( MAPPING_EVENT ) )
      Log.log( MAPPING_EVENT, "load map file "+path );

    // The canonical path makes the "file:/" URL absolute for relative input. Exactly one document
    // is returned, and parse errors propagate.
    String   filename = new File( path ).getCanonicalPath();
    byte[]   bytes    = ClassLoaders.loadResource( "file:/"+filename );
    return new Document[]{ new Document( bytes ) };
  }
}
