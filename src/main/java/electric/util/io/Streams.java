/*
 * Byte-level stream helpers: line reading, exact and bounded reads, copying by length or up to a
 * delimiter, plus file saving, recursive deletion and encoded writers. The logging overloads wrap
 * the plain ones and only buffer data and pass it to Log when Log.isLogging reports the code as
 * active.
 */
package electric.util.io;

import electric.util.Strings;
import electric.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helpers for streams and files. A log argument is a Log event code; when it is being logged,
 * the data read or copied is logged under it.
 */
public final class Streams
{
   /**
    * Chunk size used when readFully reads to the end of a stream.
    */
   private static final int BUFFER_SIZE = 4096;
   private static final File[] NO_FILES = new File[ 0 ];

   private Streams()
   {
   }

   /**
    * Reads a line ended by LF or CRLF and returns it without the ending, or null at the end of
    * the stream. Each byte is one character.
    */
   public static String readLine( InputStream in )
      throws IOException
   {
      StringBuffer buffer = new StringBuffer();
      int c;

      // Reads one byte at a time, so no bytes after the line ending are taken from in.
      while( (c = in.read()) != '\n' )
      {
         if( c == -1 )
         {
            // Null only at end of stream with nothing read; a last line without LF is still
            // returned, and a lone "\n" gives "".
            if( buffer.length() == 0 )
               return null;

            break;
         }

         // Each byte becomes the char of the same value, so multi-byte text is not decoded.
         buffer.append( (char) c );
      }

      int length = buffer.length();

      // One trailing CR is dropped: "ab\r\n" gives "ab".
      if( length > 0 && buffer.charAt( length - 1 ) == '\r' )
         buffer.setLength( length - 1 );

      return buffer.toString();
   }

   /**
    * Reads the rest of the stream.
    */
   public static byte[] readFully( InputStream in )
      throws IOException
   {
      return readFully( in, -1 );
   }

   /**
    * Reads length bytes, or the rest of the stream when length is -1.
    * @exception EOFException if the stream ends first
    */
   public static byte[] readFully( InputStream in, int length )
      throws IOException
   {
      // Any negative length reads to the end of the stream.
      if( length < 0 )
      {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         copy( in, output, -1, BUFFER_SIZE );
         return output.toByteArray();
      }

      byte[] bytes = new byte[ length ];
      readFully( in, bytes, 0, length );
      return bytes;
   }

   /**
    * Reads length bytes, or the rest of the stream when length is -1, and logs them under log.
    */
   public static byte[] readFully( InputStream in, int length, long log )
      throws IOException
   {
      byte[] bytes = readFully( in, length );

      // The log text is built with the platform's default charset, and only when the code is being
      // logged.
      if( Log.isLogging( log ) )
         Log.log( log, new String( bytes ) );

      return bytes;
   }

   /**
    * Reads exactly length bytes into buffer at offset.
    * @exception EOFException if the stream ends first
    */
   public static void readFully( InputStream in, byte[] buffer, int offset, int length )
      throws IOException
   {
      // Bytes read before the stream ended are left in buffer.
      if( readUpTo( in, buffer, offset, length ) < length )
         throw new EOFException( "stream ended before " + length + " bytes were read" );
   }

   /**
    * Reads up to length bytes, fewer when the stream ends first.
    */
   public static byte[] readUpTo( InputStream in, int length )
      throws IOException
   {
      byte[] buffer = new byte[ length ];
      int count = readUpTo( in, buffer, 0, length );

      // A full read returns the buffer itself; otherwise the bytes are copied into an array of the
      // size actually read.
      if( count == length )
         return buffer;

      byte[] bytes = new byte[ count ];
      System.arraycopy( buffer, 0, bytes, 0, count );
      return bytes;
   }

   /**
    * Reads up to length bytes into buffer at offset and returns how many were read, fewer than
    * length only when the stream ends.
    */
   public static int readUpTo( InputStream in, byte[] buffer, int offset, int length )
      throws IOException
   {
      int total = 0;

      while( total < length )
      {
         // read may return fewer bytes than asked, so the loop keeps asking for the rest.
         int count = in.read( buffer, offset + total, length - total );

         if( count == -1 )
            break;

         total += count;
      }

      return total;
   }

   /**
    * Copies length bytes, or the rest of the stream when length is -1, through a buffer of
    * bufferSize bytes.
    * @exception EOFException if the stream ends before length bytes
    */
   public static void copy( InputStream in, OutputStream out, int length, int bufferSize )
      throws IOException
   {
      byte[] buffer = new byte[ bufferSize ];
      int remaining = length;

      while( length < 0 || remaining > 0 )
      {
         // Each read is capped by what is left: length 10000 with bufferSize 4096 reads 4096, 4096
         // and then 1808.
         int count = in.read( buffer, 0, (length < 0) ? bufferSize : Math.min( bufferSize, remaining ) );

         if( count == -1 )
         {
            if( length < 0 )
               return;

            // Bytes copied before the stream ended stay written to out.
            throw new EOFException( "stream ended with " + remaining + " bytes left to copy" );
         }

         out.write( buffer, 0, count );
         remaining -= count;
      }
   }

   /**
    * Copies length bytes, or the rest of the stream when length is -1, and logs them under log.
    */
   public static void copy( InputStream in, OutputStream out, int length, int bufferSize, long log )
      throws IOException
   {
      if( !Log.isLogging( log ) )
      {
         copy( in, out, length, bufferSize );
         return;
      }

      // When logging, the whole copy is held in memory and reaches out only after the input is
      // finished.
      ByteArrayOutputStream copied = new ByteArrayOutputStream();
      copy( in, copied, length, bufferSize );
      Log.log( log, new String( copied.toByteArray() ) );
      copied.writeTo( out );
   }

   /**
    * Copies the bytes before the next delimiter. The delimiter is read but not copied.
    * @exception EOFException if the stream ends before the delimiter
    */
   public static void copy( InputStream in, OutputStream out, String delimiter, long log )
      throws IOException
   {
      // The delimiter is turned into bytes with the default charset and matched byte by byte.
      byte[] pattern = delimiter.getBytes();
      ByteArrayOutputStream logged = Log.isLogging( log ) ? new ByteArrayOutputStream() : null;
      byte[] window = new byte[ pattern.length ];
      int held = 0;

      // window holds the bytes read that still match the start of the delimiter
      while( held < pattern.length )
      {
         int c = in.read();

         if( c == -1 )
            throw new EOFException( "stream ended before " + delimiter );

         window[ held++ ] = (byte) c;

         // drop bytes from the front until what is held is a prefix of the delimiter
         int start = 0;
         // Always ends, because at start == held the length is 0, which matches. With delimiter
         // "ab" and input "aab", the window "aa" fails at start 0 and matches at 1, so the first
         // "a" is written.
         while( !startsWith( pattern, window, start, held - start ) )
            start++;

         if( start > 0 )
         {
            // Bytes dropped from the front cannot begin the delimiter, so they belong to the
            // copied data.
            out.write( window, 0, start );
            if( logged != null )
               logged.write( window, 0, start );

            System.arraycopy( window, start, window, 0, held - start );
            held -= start;
         }
      }

      // Only the copied bytes are logged, not the delimiter.
      if( logged != null )
         Log.log( log, new String( logged.toByteArray() ) );
   }

   private static boolean startsWith( byte[] pattern, byte[] bytes, int offset, int length )
   {
      for( int i = 0; i < length; i++ )
         if( pattern[ i ] != bytes[ offset + i ] )
            return false;

      return true;
   }

   /**
    * Writes text to the file name + extension in directory dir ("" for the current one), making
    * the directory when needed.
    */
   public static void saveFile( String dir, String name, String text, String extension )
      throws IOException
   {
      // With an empty dir, the file name is resolved against the current directory.
      File file = new File( name + extension );

      if( dir.length() > 0 )
      {
         // If the directory cannot be made, the FileWriter below throws.
         new File( dir ).mkdirs();
         file = new File( dir, name + extension );
      }

      // FileWriter writes in the platform's default charset and replaces any existing file.
      Writer writer = new FileWriter( file );

      try
      {
         writer.write( text );
      }
      finally
      {
         writer.close();
      }
   }

   /**
    * Deletes file; a directory is deleted with everything in it. Returns true if file is gone.
    */
   public static boolean delete( File file )
   {
      // A plain file lists nothing, which ends the recursion.
      File[] files = listFiles( file );

      for( int i = 0; i < files.length; i++ )
         delete( files[ i ] );

      // A child that could not be deleted makes this delete fail, so false is returned for a
      // directory that is not empty.
      return file.delete();
   }

   /**
    * Returns the files in directory, an empty array when it is not a directory or cannot be read.
    */
   public static File[] listFiles( File directory )
   {
      File[] files = directory.listFiles();
      // listFiles gives null for a non-directory or an I/O error; NO_FILES is one shared empty
      // array.
      return (files == null) ? NO_FILES : files;
   }

   /**
    * Returns the file: URL of file.
    */
   public static URL getURL( File file )
      throws MalformedURLException
   {
      // Made absolute first, so a relative file still gives a complete URL.
      return file.getAbsoluteFile().toURI().toURL();
   }

   /**
    * Returns a writer to file in the given encoding, UTF-8 when there is none.
    */
   public static Writer getWriter( File file, String encoding )
      throws IOException
   {
      // Opening the FileOutputStream creates the file or empties an existing one.
      return getWriter( new FileOutputStream( file ), encoding );
   }

   /**
    * Returns a writer to output in the given encoding, UTF-8 when there is none.
    */
   public static Writer getWriter( OutputStream output, String encoding )
      throws UnsupportedEncodingException
   {
      // An encoding name that Java does not know makes OutputStreamWriter throw
      // UnsupportedEncodingException.
      return new OutputStreamWriter( output, Strings.normalizeEncoding( encoding ) );
   }
}
