package electric.net.http;

import electric.net.channel.IChannel;
import electric.net.http.channel.Channels;
import electric.net.http.cookie.Cookies;
import electric.net.socket.SocketChannel;
import electric.util.ArrayUtil;
import electric.util.Lex;
import electric.util.XURL;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet response for one HTTP exchange. Either the body goes straight to the channel, or, when
 * bufferSize is above 0, it is held in memory until flushBuffer.
 */
public final class HTTPResponse extends HTTPOperation implements HttpServletResponse
{
  /**
   * Stays at 200 OK until setStatus or sendError changes it.
   */
  private int status = SC_OK;
  private String message = "OK";

  private ByteArrayOutputStream bufferStream = null;
  
  private XURL host;
  private XURL proxy;           
  
  private PrintWriter writer = null;

  /**
   * 0 means unbuffered: output goes straight to the channel.
   */
  private int bufferSize = 0;
  private boolean flushedBuffer = false;
  private boolean streamObtained = false;

  
  /**
   * constructs an empty response.
   */

  public HTTPResponse()
  {
  }

  public HTTPResponse( HTTPRequest request )
  {
	  this( request, null, null );
  }

  /**
   * constructs an http response for the given request
   */

  public HTTPResponse( HTTPRequest request, XURL host, XURL proxy )
  {
    // Shares the request's channel and registers itself on the request, so getSession can add its
    // cookie here.
    super( request.getChannel() );
    request.setHTTPResponse( this );
    this.host = host;
    this.proxy = proxy;
  }

  public void readHeader( InputStream istream ) throws IOException
  {
    String responseLine = Streams.readLine( istream );

    if( responseLine == null )
    {
      // A null line means the peer closed before sending a status line.
      throw new IOException( "input stream broken" );
    }
    
    Lex lex = new Lex( responseLine, " \n\t", 1 );

    version = lex.readToken();                    
    // A non-numeric status code throws NumberFormatException.
    status = Integer.parseInt( lex.readToken() );        
    lex.skipWhitespace();
    message = lex.readToPattern( "\r", 72 );         

    readHeaders( istream );

    // Headers of an interim 100 response are dropped and the next status line is read. Recursion
    // skips any number of them.
    if( status == SC_CONTINUE )     //skip an interim 100 Continue response
    {
      clearHeaders();
      readHeader( istream );
    }
  }




  /**
   * writes response line to header.  NOTE: The protocol used is the request protocol which is
   * always assumed to be valid.
   */

  public void writeHeader( OutputStream ostream ) throws IOException
  {    
    ostream.write( version.getBytes());
    ostream.write( ' ' );                                         //space
    ostream.write( String.valueOf( status ).getBytes());        
    ostream.write( ' ' );                                         //space
    ostream.write( message.getBytes());        
    ostream.write( EOL );

    writeHeaders( ostream );
    
    ostream.write( EOL );
  }




  //content

  public static void writeContent(HttpServletRequest servletReq, HttpServletResponse servletRes, byte[] bytes) throws IOException
  {        
    // Content length is set before the first write, because a write sends the header.
    servletRes.setContentLength( bytes.length );
    servletRes.getOutputStream().write( bytes );
        
    if( Log.isLogging( IHTTPConstants.HTTP_EVENT ) )
    {
      Log.log( IHTTPConstants.HTTP_EVENT, "response to " + servletReq.getRemoteHost() + "\n" + servletRes + new String( bytes ) + '\n' );
    }
  }
  
  public static void writeContent(HttpServletRequest servletReq, HttpServletResponse servletRes, InputStream istream, int length) throws IOException
  {
    // Logged before copying, since the copy consumes the stream.
    if( Log.isLogging( IHTTPConstants.HTTP_EVENT ) )
    {
      Log.log( IHTTPConstants.HTTP_EVENT, "response to " + servletReq.getRemoteHost() + "\n" + servletRes + '\n' );
    }
        
    servletRes.setContentLength( length );
    Streams.copy( istream, servletRes.getOutputStream(), length, BUFFER_SIZE, IHTTPConstants.HTTP_EVENT );
  }
  
  
  
  //buffer related methods

  /**
   * resets the reponse header.  Throws exception if status already committed
   */
  
  public void reset() throws IllegalStateException
  {
    // Committed means flushBuffer has run. Only headers are cleared here; status, message and
    // buffered bytes stay.
    if( isCommitted() )
    {
      throw new IllegalStateException( "cannot reset after flush" );
    }

    clearHeaders();
  }
  

  
  /**
   * causes all data to write to the client.
   */
  
  public void flushBuffer() throws IOException
  {
    // The header goes first. The writer is then flushed into its target, and the buffer is copied
    // to the channel and emptied so it can refill.
    flushHeader();
                                  
    if( writer != null)
    {
      writer.flush();
    }

    if( bufferStream != null )                     
    {
      bufferStream.writeTo( channel.getOutputStream() );
      bufferStream.reset();
    }

    flushedBuffer = true;
  }



 /**
  * returns true if the message has been committed back to the requestor
  */
 
  public boolean isCommitted()
  {
    return flushedBuffer;
  }


  /*
   * returns the socket channel to the shared pool for its host and proxy
   */

  public void close() throws IOException
  {
    IChannel channel = getChannel();
    // Only socket channels with a known host go back to the pool, keyed by host and proxy.
    if( channel instanceof SocketChannel && host != null )
    {
      Channels.putChannel( host, proxy, (SocketChannel)channel );
    }
  }



  /**
   * gets the buffer size of this response
   */

  public int getBufferSize()
  {
    return bufferSize;
  }



  /**
   * Sets the buffer size of this response
   * NOTE: Buffer size of 0 means no Buffering
   */
  
  public void setBufferSize( int size )
  {
    // The size must be fixed before any output is obtained, because createOutputStream picks the
    // target from it.
    if( writer != null )
    {
      throw new IllegalStateException( "cannot set buffer size once response writer has been obtained" );
    }

    if( streamObtained )
    {
      throw new IllegalStateException( "cannot set buffer size once response output stream has been obtained" );
    }

    bufferSize = size;
  }


  // setStatus
  
  public int getStatus()
  {
    return status;
  }
 
  public void setStatus( int code )
  {
    setStatus( code, HTTPError.getStatusMessage( code ) );
  }

  public void setStatus( int code, String message)
  {
    this.status  = code;
    this.message = message;
  }

  public String getMessage()
  {
    return message;
  }




  // send error methods
  
  /**
   * changes http status code from default OK(200)
   */
  
  public void sendError( int code )
  {
    sendError( code, HTTPError.getStatusMessage( code ) );
  }



  /**
   * changes http status code from default OK(200)
   */
  
  public void sendError( int code, String message )
  {
    setStatus( code, message );
    this.message = message;
  }



  
  public boolean isOK()
  {
    return status == SC_OK;
  }



  
  //redirect related methods
  
  public void sendRedirect(String url) throws IOException
  {
    setStatus( SC_MOVED_TEMPORARILY );                        
    setHeader( "Location", url );
    
    // The url is escaped only for the HTML body; the Location header gets it unchanged.
    byte[] body = ( "redirect to <a href=\"" + escapeHTML( url ) + "\"/>" ).getBytes();
    
    setContentLength( body.length );

    getOutputStream().write( body );
    flush();    
  }

  // escapes markup characters so the url can't break out of the href attribute
  private static String escapeHTML( String text )
  {
    if( text == null )
    {
      return null;
    }

    // & is replaced first, so the entities added after it are not escaped again. For example, a"b
    // becomes a&quot;b.
    return text.replace( "&", "&amp;" ).replace( "\"", "&quot;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
  }


    
 /**  
  * gets the output stream of the servlet for client response.  This method can be called while
  * using buffering
  */
 
  public ServletOutputStream getOutputStream() throws IOException
  {
    if( writer != null )
    {
      throw new IllegalStateException( "getWriter already called on this instance of ServletResponse" );
    }
    
    streamObtained = true;
    
    // Each call returns a new wrapper around the same channel stream or shared buffer.
    return new ServletOutput( this, createOutputStream() );
  }

  
  
 /*
  * gets the output writer for this servlet.
  */
 
  public PrintWriter getWriter() throws IOException
  {
    if( streamObtained )
    {
      throw new IllegalStateException( "getOutputStream already called on this instance of ServletResponse" );
    }

    // The header is sent now, because writer output does not pass through ServletOutput's header
    // flush.
    flushHeader();

    return writer = new PrintWriter( new OutputStreamWriter( createOutputStream(), getCharacterEncoding() ) );
  }

  private OutputStream createOutputStream() throws IOException
  {
    if( bufferSize == 0 )
    {
      return channel.getOutputStream();
    }
    
    // One buffer per response, starting at bufferSize bytes and growing beyond it as needed.
    return bufferStream != null ? bufferStream : (bufferStream = new ByteArrayOutputStream( bufferSize ));
  }




  //cookie methods
  
  /**
   * adds a cookie as a Set-Cookie header, or Set-Cookie2 for versioned cookies.
   * @see javax.servlet.http.Cookie
   */
  
  public void addCookie( Cookie cookie )
  {
  	if( cookie.getVersion() == 0 ){
    addHeader( "Set-Cookie", Cookies.toString( cookie )  );
   	} else {
    addHeader( "Set-Cookie2", Cookies.toString( cookie )  );
   	}
  }



  /**
   * gets cookies associated with this response
   */
  
  public Cookie[] getCookies()
  {
    try
    {
      // Only Set-Cookie headers are read, never Set-Cookie2. Any parse failure yields null.
      if( !containsHeader( "Set-Cookie" ) )
      {
        return null;
      }
      
      Cookie cookies[] = new Cookie[ 0 ];
      
      for( Enumeration e=getHeaders( "Set-Cookie" ); e.hasMoreElements(); )
      {      
        cookies = (Cookie[])ArrayUtil.addElements( cookies, Cookies.getSetCookies( (String)e.nextElement() ) );
      }
      
      return cookies;
    }
    catch( Exception e )
    {
      return null;
    }
  }
  
  
  
  //url decoration methods
  
  //session ids travel in cookies, so the url is returned unchanged
  public String encodeRedirectURL( String url )
  {
    return url;
  }

  public String encodeRedirectUrl( String url )
  {
    return encodeRedirectURL( url );
  }
    

  
  //session ids travel in cookies, so the url is returned unchanged
  public String encodeURL(String url)
  {
    return url;
  }

  public String encodeUrl(String url)
  {
    return encodeURL( url );
  }
  
  
  //glue host
  
  public XURL getHost()
  {
    return host;
  }

}
