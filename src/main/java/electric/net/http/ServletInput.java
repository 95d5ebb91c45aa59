/*
 * Adapts a plain InputStream to the servlet input stream type by forwarding both read methods.
 */
package electric.net.http;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * Servlet view of a request's message input stream. Reads pass straight through; close leaves
 * the channel open, so a kept-alive connection survives it.
 */
final class ServletInput extends ServletInputStream
{
  private InputStream input;

  public ServletInput( InputStream input )
  {
    this.input = input;
  }

  public int read() throws IOException
  {
    return input.read();
  }

  /**
   * The InputStream methods that are not overridden, such as read(byte[]) and skip, route through
   * these two methods, so they also read from the wrapped stream.
   */
  public int read( byte[] b, int off, int len ) throws IOException
  {
    return input.read( b, off, len );
  }
}
