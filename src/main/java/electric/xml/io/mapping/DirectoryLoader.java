package electric.xml.io.mapping;

import electric.util.ArrayUtil;
import electric.xml.Document;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;

/**
 * Loads map documents from the .map files in a directory.
 */
public final class DirectoryLoader implements ILoader, ILoaderConstants
{
  private static final FileLoader fileLoader = new FileLoader();
  private static final Document[] NO_DOCUMENTS = new Document[0];

 /**
  * Loads the .map files found in the given directory. Returns no documents
  * if the path is not an existing directory.
  *
  * @param path a path to load mappings from.
  */
  public Document[] loadMappings( String path )
    throws ParseException, IOException
  {
    File dir  = new File( path );
    // A missing path or a plain file yields the shared empty array instead of an exception.
    return dir.exists() && dir.isDirectory() ? loadMappings( dir ) : NO_DOCUMENTS;
  }

  private Document[] loadMappings( File dir )
    throws ParseException, IOException
  {
    String basePath = dir.getPath();
    String[] paths = dir.list();
    Document[] documents = new Document[0];

    for (int i=0; i < paths.length; i++ )
    {
      // The suffix match is case-sensitive. A ParseException from any file ends the whole load,
      // and documents already read are dropped.
      if ( paths[i].endsWith( ".map" ) )
        documents = (Document[]) ArrayUtil.addElements( documents, fileLoader.loadMappings( basePath+File.separator+paths[i] ) );
    }

    return documents;
  }
}
