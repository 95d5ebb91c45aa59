/*
 * Holds the log code for mapping events and the platform file separator for the mapping loaders.
 */
package electric.xml.io.mapping;

import electric.util.log.Log;

import java.io.File;

/**
 * Constants shared by the mapping loaders and the tools.
 */
public interface ILoaderConstants
{
  long MAPPING_EVENT = Log.getCode( "MAPPING" );
  String FILE_SEPARATOR = File.separator;
}
