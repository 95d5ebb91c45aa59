package electric.util.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
A stream that parses data sources containing delimited chunks.
<p>
Chunks are delimited by {@link Http#CRLF}'s: first a hexadecimal integral,
demarcating the length of the chunk that follows. The final chunk is marked by an
integel of 0.
<p>
Typical usage is for reading Http input in the case that the
{@link Http#TRANSFER_ENCODING_HEADER transfer-encoding} Http
header is set to {@link Http#CHUNKED chunked}.
*/

public class ChunkedInputStream extends FilterInputStream
{
   private boolean reachedEOF = false;
   /**
    * -1 means the size line of the next chunk has not been read yet; 0 marks the last chunk.
    */
   private int chunkLength = -1;
   private byte[] oneByteBuffer = new byte[1];

   public ChunkedInputStream( InputStream in )
   {
      super(in);
   }

	/*
	Reads one byte from the input stream. Returns -1 if no byte is
	available because the end of the stream has been reached.
	*/

   public synchronized int read() throws IOException
   {
      return read(oneByteBuffer,0,1) == 1 ? (oneByteBuffer[0] &0xff) : -1;
   }

   public synchronized int read( byte[] buffer, int offset, int length )
      throws IOException
   {
      if ( reachedEOF )
         return -1;
      if ( chunkLength == -1 )
         chunkLength = getChunkLength();
      if ( chunkLength > 0 )
      {
         // Clamp so one read never runs past this chunk into its CRLF or the next size line.
         if ( length > chunkLength )
            length = chunkLength;
         int count = in.read(buffer,offset,length);
         if ( count == -1 )
            throw new EOFException("eof has been reached too early");
         chunkLength -= count;
         if ( chunkLength == 0 )
         {
            in.read();  // strip off trailing CRLF
            in.read();
            // The next read then parses a fresh size line.
            chunkLength = -1;
         }
         return count;
      }
      else
      {
      	// skip trailer headers
         String line;
         while ( (line = Streams.readLine(in)) != null && line.length() > 0 );
         // Later reads return -1 without touching the underlying stream.
         reachedEOF = true;
         return -1;
      }
   }

   private int getChunkLength() throws IOException
   {
      String line = Streams.readLine(in);
      if ( line == null )
         throw new EOFException("eof has been reached too early");
      // Chunk extensions after ';' are dropped, so "1a;x=y" parses as hex 1a, a 26-byte chunk.
      int indx = line.indexOf(';');
      if ( indx != -1 )
         line = line.substring(0,indx);
      try
      {
         return Integer.parseInt(line.trim(),16);
      }
      catch ( NumberFormatException exception )
      {
         throw new IOException("can not find valid chunk length "+line);
      }
   }

}
