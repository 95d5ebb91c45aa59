package electric.net.http.source;

import electric.net.http.IHTTPConstants;
import electric.util.log.Log;

import java.io.IOException;
import java.io.OutputStream;

public class
ArraySource implements ISource, IHTTPConstants
{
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
    if ( Log.isLogging(HTTP_EVENT) )
      Log.log( HTTP_EVENT, new String( buffer ) );

    output.write( buffer );
  }
  
  public boolean
  canResend()
  {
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
