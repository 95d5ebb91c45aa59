package electric.xml.io.mapping;

import electric.util.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads every .map entry of a JAR or Zip file, skipping whatever cannot be read.
 */
public class JARLoader implements ILoader, ILoaderConstants
{
  private static final Document[] NO_DOCUMENTS = new Document[0];

  public Document[] loadMappings( String name )
    throws ParseException, IOException
  {
    InputStream in = null;

    try
    {
      //open the jar file and load the mappings
      in = ClassLoaders.getInputStream( "file:/"+name );
      // If the archive cannot be opened, the failure is logged and no documents are returned. The
      // stream is closed on every path.
      return loadMappings( name, in );
    }
    catch ( IOException caught )
    {
      //if the file cannot be opened simply return no documents
      if ( Log.isLogging( MAPPING_EVENT ) )
        Log.log( MAPPING_EVENT, "no mappings loaded from: "+name );

      return NO_DOCUMENTS;
    }
    finally
    {
      if ( in != null )
        in.close();
    }
  }

 /**
  * Loads the .map entries from the given archive stream and returns the documents loaded.
  * @param name the path of the JAR or Zip file
  * @param in a stream to a JAR file or Zip file
  */
  private Document[] loadMappings( String name, InputStream in )
  {
    // The first I/O or parse error stops the scan. Documents loaded before it are still returned,
    // and later entries are never read.
    Document[] documents = new Document[0];
    ZipEntry entry = null;
    int count = 0;

    try
    {
      //read the stream as a zip archive
      ZipInputStream jar = new ZipInputStream( in );

      //search through the entries for ones with a ".map" ext
      while ( (entry=jar.getNextEntry()) != null)
      {
        // Unlike directory loading, the extension match here ignores case.
        if ( entry.getName().toLowerCase().endsWith( ".map" ) )
        {
          //load the mapping document
          count++;
          documents = (Document[]) ArrayUtil.addElement( documents, getMapEntry( jar, entry ) );
        }
      }

      if ( count == 0 )
      {
        if ( Log.isLogging( MAPPING_EVENT ) )
          Log.log( MAPPING_EVENT, "no mappings loaded from: "+name );
      }
    }
    catch ( java.io.IOException caught )
    {
      if ( Log.isLogging( MAPPING_EVENT ) )
        Log.log( MAPPING_EVENT, "IOException reading "+( entry == null ? name : entry.getName() )+". "+
            "these mappings will be omitted." );
    }
    catch ( ParseException caught )
    {
      // entry is set here, because only getMapEntry raises ParseException.
      if ( Log.isLogging( MAPPING_EVENT ) )
        Log.log( MAPPING_EVENT, "the map file "+entry.getName()+" does not parse correctly. mapping omitted." );
    }

    return documents;
  }

 /**
  * Parses the current entry of the archive and closes the entry.
  */
  private Document getMapEntry( ZipInputStream jar, ZipEntry entry )
    throws ParseException, IOException
  {
    if ( Log.isLogging( MAPPING_EVENT ) )
      Log.log( MAPPING_EVENT, "load map file "+entry.getName() );

    try
    {
      // Reads only the current entry. The entry is closed even if parsing fails.
      return new Document( Streams.readFully( jar ) );
    }
    finally
    {
      jar.closeEntry();
    }
  }
}
