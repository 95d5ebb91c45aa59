/*
 * Rewrites a jar by streaming its entries into a temporary file beside it, writing the new entry
 * last, and then moving the temporary file into the jar's place.
 */
package electric.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Helpers for jar files.
 */
public final class Jar
{
   private Jar()
   {
   }

   /**
    * Writes text as the entry named entryName of the jar file jarName, keeping its other entries
    * and replacing an entry of the same name. The jar is made when it does not exist.
    */
   public static void saveFile( String jarName, String entryName, String text )
      throws IOException
   {
      File jar = new File( jarName );
      File temp = new File( jar.getAbsolutePath() + ".tmp" );
      ZipOutputStream output = new ZipOutputStream( new FileOutputStream( temp ) );

      try
      {
         if( jar.exists() )
         {
            ZipInputStream input = new ZipInputStream( new FileInputStream( jar ) );

            try
            {
               for( ZipEntry entry = input.getNextEntry(); entry != null; entry = input.getNextEntry() )
               {
                  if( entry.getName().equals( entryName ) )
                     continue;

                  // The fresh entry keeps only the old entry's name; its other fields are not
                  // copied.
                  output.putNextEntry( new ZipEntry( entry.getName() ) );
                  Streams.copy( input, output, -1, 4096 );
                  output.closeEntry();
               }
            }
            finally
            {
               input.close();
            }
         }

         output.putNextEntry( new ZipEntry( entryName ) );
         // The text is encoded in the platform's default charset.
         output.write( text.getBytes() );
         output.closeEntry();
      }
      finally
      {
         // Closed before the swap, so the temporary file is complete when it is renamed.
         output.close();
      }

      // File.renameTo may not replace an existing file, so the jar is deleted first; when the
      // rename fails, the temporary file is left behind.
      if( jar.exists() && !jar.delete() )
         throw new IOException( "cannot replace " + jar );

      if( !temp.renameTo( jar ) )
         throw new IOException( "cannot rename " + temp + " to " + jar );
   }
}
