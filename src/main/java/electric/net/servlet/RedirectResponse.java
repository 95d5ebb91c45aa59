/*
 * Holds nothing but the wrapped response. Methods that write the body, encode URLs or report state
 * forward to it, and methods that would change status, headers, buffering or locale return without
 * effect. The included code therefore shares the outer stream, writer and commit state.
 */
package electric.net.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Wraps the response of an include. Output goes to the wrapped response, while any change of
 * status, headers, cookies, content length or type by the included resource is ignored.
 */

class RedirectResponse implements HttpServletResponse
{

  /**
   * The wrapped response
   */
  private HttpServletResponse response;


  /**
   * The wrapped response must be non-null, because every pass-through method dereferences it.
   */
  protected RedirectResponse( HttpServletResponse response )
  {
    this.response = response;
  }

  // output, passed through

  public ServletOutputStream getOutputStream() throws IOException
  {
    return response.getOutputStream();
  }

  /**
   * Stream and writer both come from the wrapped response, so the servlet rule that only one of
   * them may be used applies across the including and the included code together.
   */
  public PrintWriter getWriter() throws IOException
  {
    return response.getWriter();
  }

  public void flushBuffer() throws IOException
  {
    response.flushBuffer();
  }

  public int getBufferSize()
  {
    return response.getBufferSize();
  }

  /**
   * This reports the outer response's state, so the included code can see whether output has
   * already been sent.
   */
  public boolean isCommitted()
  {
    return response.isCommitted();
  }

  public String getCharacterEncoding()
  {
    return response.getCharacterEncoding();
  }

  public Locale getLocale()
  {
    return response.getLocale();
  }

  /**
   * This answers for the wrapped response only, since headers set through this wrapper are never
   * stored.
   */
  public boolean containsHeader( String name )
  {
    return response.containsHeader( name );
  }

  public String encodeURL( String url )
  {
    return response.encodeURL( url );
  }

  public String encodeRedirectURL( String url )
  {
    return response.encodeRedirectURL( url );
  }

  public String encodeUrl( String url )
  {
    return response.encodeUrl( url );
  }

  public String encodeRedirectUrl( String url )
  {
    return response.encodeRedirectUrl( url );
  }

  // status and headers, ignored during an include

  public void reset()
  {
  }

  /**
   * Buffer resizing is ignored, so the included code cannot change buffering after the outer
   * servlet has started writing.
   */
  public void setBufferSize( int size )
  {
  }

  public void setContentLength( int length )
  {
  }

  public void setContentType( String type )
  {
  }

  public void setLocale( Locale locale )
  {
  }

  public void addCookie( Cookie cookie )
  {
  }

  /**
   * Errors and redirects are swallowed without an exception, so the included code continues and
   * the outer status stays as it was.
   */
  public void sendError( int code )
  {
  }

  public void sendError( int code, String message )
  {
  }

  public void sendRedirect( String location )
  {
  }

  public void setStatus( int code )
  {
  }

  public void setStatus( int code, String message )
  {
  }

  public void setHeader( String name, String value )
  {
  }

  public void addHeader( String name, String value )
  {
  }

  public void setIntHeader( String name, int value )
  {
  }

  public void addIntHeader( String name, int value )
  {
  }

  public void setDateHeader( String name, long value )
  {
  }

  public void addDateHeader( String name, long value )
  {
  }
}
