/*
 * Sends a body read from an InputStream whose length is given up front. The first write reads up
 * to 2048 bytes into a buffer that later calls reuse, sends that buffer, and then copies whatever
 * remains of the length directly from the stream. canResend() stays true until a write has had to
 * stream bytes past the buffered chunk, so callers should check it before writing a second time.
 */
package electric.net.http.source;

import electric.net.http.IHTTPConstants;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ISource for sending data from an input stream.
 */
public class
StreamSource implements ISource, IHTTPConstants
{
  //-- size of copy buffer...
  private static final int BUFFER_SIZE = 2048;

  private InputStream input;
  private int length;
  /**
   * Filled on the first write and reused by every later write, so the stream is read into it only
   * once.
   */
  private byte[] firstChunk;
  private int firstChunkLength;
  private boolean canResend = true;
  
  public
  StreamSource( InputStream input, int length )
  {
    this.input = input;
    // Taken as the body size. It sets how many bytes are copied after the first chunk and is the
    // value getLength reports.
    this.length = length;
  }
  
  public void
  write( OutputStream output )
    throws IOException
  {
    //-- pre-read first chunk so it can be written again on a resend...
    if ( firstChunk==null ) {
      try {
        // Up to 2048 bytes are kept, so a body that fits in them can be written again on a
        // later call.
        firstChunk = new byte[BUFFER_SIZE];
        firstChunkLength = Streams.readUpTo( input, firstChunk, 0, firstChunk.length );
      } catch ( IOException ex ) {
    //we at least did our best with the first chunk
      }
    }
      
    // Only the buffered chunk is logged here; Streams.copy receives HTTP_EVENT for the rest of the
    // body.
    if ( Log.isLogging(HTTP_EVENT) )
      Log.log( HTTP_EVENT, new String( firstChunk, 0, firstChunkLength ) );

    output.write( firstChunk, 0, firstChunkLength );
    // Flushed so the buffered part goes out before the copy of the remainder begins.
    output.flush();

    // The part beyond the buffered chunk. A length of 5000 with 2048 buffered copies 2952 more
    // bytes straight from the stream.
    int remaining = length-firstChunkLength;
    // When the body fits in the first chunk, nothing is streamed and canResend stays true.
    if ( remaining>0  ) {
      //-- can't resend streamed data...
      canResend = false;
      Streams.copy( input, output, remaining, BUFFER_SIZE, HTTP_EVENT );
    }
  }
  
  public boolean
  canResend()
  {
    return canResend;
  }

  /**
   * @return the length of this source
   */
  public int
  getLength()
  {
    return length;
  }
}
