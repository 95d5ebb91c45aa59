/*
 * Sends servlet body bytes to a wrapped stream, asking the response to flush its header before
 * every write so the header precedes the body.
 */
package electric.net.http;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

final class ServletOutput extends ServletOutputStream
{
  private HTTPResponse response;
  private OutputStream output;

  public ServletOutput( HTTPResponse response, OutputStream output )
  {
    this.response = response;
    this.output = output;
  }

  public void write( int b ) throws IOException
  {
    response.flushHeader();
    output.write( b );
  }

  public void write( byte[] b, int off, int len ) throws IOException
  {
    response.flushHeader();
    output.write( b, off, len );
  }

  /**
   * Unlike the writes, flush skips flushHeader, so flushing before any write sends no header from
   * here.
   */
  public void flush() throws IOException 
  { 
    output.flush();
  }
  
  public void close() throws IOException
  { 
    output.close(); 
  }
  
}
