/*
 * Sends a fixed byte array as an HTTP body. Every call to write sends the whole array again, and
 * getLength reports its size before anything is sent.
 */
package electric.net.http.source;

import electric.net.http.IHTTPConstants;
import electric.util.log.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An ISource for sending a byte array of data to a stream.
 */
public class
ArraySource implements ISource, IHTTPConstants
{
  /**
   * Held by reference, not copied, so changes the caller makes to the array after construction
   * show up in later writes.
   */
  private byte[] buffer;
  
  public
  ArraySource( byte[] buffer )
  {
    this.buffer = buffer;
  }

  public void
  write( OutputStream output )
    throws IOException
  {
    // The whole buffer is decoded with the platform charset, but only when HTTP events are
    // logged.
    if ( Log.isLogging(HTTP_EVENT) )
      Log.log( HTTP_EVENT, new String( buffer ) );

    output.write( buffer );
  }
  
  /**
   * stream may be written multiple times.
   */
  public boolean
  canResend()
  {
    // The array is kept, so every write sends the same bytes again.
    return true;
  }

  /**
   * @return the length of this source
   */
  public int
  getLength()
  {
    return buffer.length;
  }
}
