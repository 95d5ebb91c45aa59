package electric.net.http.source;

import electric.net.http.IHTTPConstants;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class
StreamSource implements ISource, IHTTPConstants
{
  private static final int BUFFER_SIZE = 2048;

  private InputStream input;
  private int length;
  private byte[] firstChunk;
  private int firstChunkLength;
  private boolean canResend = true;
  
  public
  StreamSource( InputStream input, int length )
  {
    this.input = input;
    this.length = length;
  }
  
  public void
  write( OutputStream output )
    throws IOException
  {
    if ( firstChunk==null ) {
      try {
        firstChunk = new byte[BUFFER_SIZE];
        firstChunkLength = Streams.readUpTo( input, firstChunk, 0, firstChunk.length );
      } catch ( IOException ex ) {
    //we at least did our best with the first chunk
      }
    }
      
    if ( Log.isLogging(HTTP_EVENT) )
      Log.log( HTTP_EVENT, new String( firstChunk, 0, firstChunkLength ) );

    output.write( firstChunk, 0, firstChunkLength );
    output.flush();

    int remaining = length-firstChunkLength;
    if ( remaining>0  ) {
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
