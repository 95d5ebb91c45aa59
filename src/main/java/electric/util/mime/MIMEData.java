package electric.util.mime;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IIDGenerator;
import electric.util.Strings;
import electric.util.UUID;
import electric.util.XURL;
import electric.util.http.HTTPHeaders;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;

/**
MIMEData encapusulates the content of a file and its metadata, such as MIME headers.
*/
public class MIMEData implements IIDGenerator
{
  public HTTPHeaders headers = new HTTPHeaders();
  public InputStream input;
  private String baseContentLocation;
  private String contentLabel;
  private String contentId;
  private IDataHandler handler;
  private byte[] headersBytes;
  private byte[] delimiter;

  /**
   * Bytes use the platform default encoding.
   */
  static final byte[] EOL = "\r\n".getBytes();
  /**
   * Static, so one boundary is shared by every instance. It is set through setMimePartSeparator.
   */
  public static byte[] separatorBytes;


  public MIMEData()
  {
  }

  public MIMEData(String content)
  {
    this(content,"text/plain");
  }

  public MIMEData(String content, String contentType)
  {
    this(content.getBytes(), contentType);
  }

  public MIMEData(byte[] content)
  {
    this(content,"application/binary");
  }

  public MIMEData(byte[] content, String contentType)
  {
    // The content length is taken from the array length.
    this( new ByteArrayInputStream(content), content.length, contentType);
  }

  public MIMEData( URL url) throws IOException
  {
    URLConnection conn = url.openConnection();
    conn.connect();

    setContentLocation(url.toString());
    setContentType( conn.getContentType());
    setInputStream( conn.getInputStream());
    // The connection may report -1 when the length is unknown.
    setContentLength( conn.getContentLength());
  }

  public MIMEData( InputStream input,  int contentLength)
  {
    this(input,contentLength,"application/binary" );
  }

  public MIMEData( InputStream input,  int contentLength, String contentType)
  {
    setInputStream(input);
    setContentLength(contentLength);
    setContentType(contentType);
  }

  public MIMEData( File file) throws FileNotFoundException
  {
    this( file,"application/binary");
  }

  public MIMEData( File file, String contentType) throws FileNotFoundException
  {
    setContentLocation(file.getAbsolutePath());
    setInputStream(new FileInputStream(file));
    setContentLength((int)file.length());
    setContentType(contentType);
  }

  public MIMEData(InputStream input, String baseContentLocation, Context context)
    throws IOException
  {
    setBaseContentLocation(baseContentLocation);
    // Headers are read first because readContent picks the handler from the content type and
    // transfer encoding.
    readHeaders(input);
    readContent(input,context);
  }

  public MIMEData(InputStream input, String baseContentLocation, String delimiter, Context context)
    throws IOException
  {
    setBaseContentLocation(baseContentLocation);
    // Set before reading so that readContent uses this delimiter instead of the shared separator.
    setDelimiter(delimiter);
    readHeaders(input);
    readContent(input,context);
  }

  public void setInputStream(InputStream input)
  {
    this.input = input;
  }

  public InputStream getInputStream()
  {
    return input;
  }

  public void setContentType( String contentType)
  {
    headers.addHeader("Content-Type", contentType);
  }

  public String getContentType()
  {
    return headers.getHeader("Content-Type");
  }

  public void setContentLocation( String contentLocation)
  {
    headers.addHeader("Content-Location", contentLocation);
  }

  public String getContentLocation()
  {
    return headers.getHeader("Content-Location");
  }

  public int getContentLength()
  {
    return headers.getIntHeader( "Content-Length");
  }

  public void setContentLength( int contentLength)
  {
    headers.setIntHeader( "Content-Length", contentLength);
  }

  /**
  gets an input stream that provides the formatted content of this MIMEData.
  can be used to pass content of MIMEData to an outgoing HTTPMessage
  */
  public InputStream getFormattedInputStream() throws IOException
  {
    // Layout: separator, CRLF, headers, CRLF, then the content and a closing CRLF, which is the
    // CRLF that belongs to the boundary after it.
    byte[] buf = (byte[])ArrayUtil.addElements( separatorBytes, EOL);
    buf = (byte[])ArrayUtil.addElements( buf, getHeadersBytes());
    buf = (byte[])ArrayUtil.addElements( buf, EOL);

    // The content stream is consumed through the result, so the formatted stream can be read only
    // once.
    InputStream result = new SequenceInputStream(new ByteArrayInputStream(buf), input);
    result = new SequenceInputStream(result, new ByteArrayInputStream(EOL));

    return result;
  }

  /**
  gets the formatted content length
  */
  public int getFormattedContentLength() throws IOException
  {
    // Formatted length is content plus headers plus the separator the stream writes (a part read
    // with its own delimiter is sent on under the separator) plus three EOLs. For example,
    // 100 + 40 + 20 + 3 * 2 = 166.
    if ( separatorBytes != null )
    {
      int result = getContentLength() + getHeadersBytes().length;

      result += separatorBytes.length;

      result += EOL.length * 3;

      return  result;
    } 
   
    throw new IllegalStateException("cannot call getFormattedContentLength until mime boundary is set");
  }

  byte[] getHeadersBytes() throws IOException
  {
    // Headers are serialized once and cached, so header changes after the first call are not
    // reflected.
    if (headersBytes == null)
    {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      headers.writeHeaders( output);
      headersBytes = output.toByteArray();
    }

    return headersBytes;
  }

  public void setBaseContentLocation( String baseContentLocation)
  {
    this.baseContentLocation = baseContentLocation;
  }

  /**
  returns the content id of the mime data
  @return the name or "contentId" of the mime data
  */
  public String getContentId()
  {
    // Surrounding brackets are removed, e.g. "<part1@host>" becomes "part1@host".
    String id = headers.getHeader( "Content-ID");
    
    if (id == null)
      return null;

    // remove any brackets surrounding the id
    if(id.startsWith("<")) 
	id= id.substring(1);
     
    if(id.endsWith(">")) 
	id=id.substring(0,id.length()-1); 

    return id;
  }

  public String getContentLabel()
  {
    return contentLabel;
  }

  public void setHandler( IDataHandler handler)
  {
    this.handler = handler;
  }

  public IDataHandler getHandler()
  {
    return handler;
  }

  public byte[] getBytes() throws IOException
  {
    return Streams.readFully(input, getContentLength());
  }

  /**
  disposes this mime data and removes any associated content
  @return true if content could be removed
  @exception IOException if an error occurs
  */
  public boolean dispose() throws IOException
  {
    // With no handler there is nothing stored to remove, so success is reported.
    return handler != null ? handler.dispose(): true;
  }

  /**
  read the headers
  */
  public void readHeaders(InputStream input) throws IOException
  {
    headers.readHeaders( input);

    String contentLocation = headers.getHeader( "Content-Location");

    if (contentLocation != null)
    {
      // A location with a protocol is used as the label unchanged.
      if (XURL.hasProtocol( contentLocation))
        contentLabel = contentLocation;
      else
      {
        StringBuffer buf = new StringBuffer();

        if (baseContentLocation != null)
        {
          if (!XURL.hasProtocol( baseContentLocation))
            buf.append( "thismessage:/");

          buf.append( Strings.splice( baseContentLocation, contentLocation));
        }
        else
        {
          // With no base, a relative location becomes e.g. "thismessage:/img.gif".
          buf.append( "thismessage:/");
          buf.append( contentLocation);
        }

        contentLabel = buf.toString();
      }
    }
    else
      contentLabel = getContentId();
  }

  /**
  reads the content of the mime data from input
  @param input the stream to read from
  @param context the context in which the message is being processed
  @exception IOException if an error occurs
  */
  public void readContent( InputStream input, Context context) throws IOException
  {
    String encoding = headers.getHeader( "Transfer-Encoding");

    // Wrapped only once. The match is a case-sensitive prefix test on "Chunked".
    if ( encoding != null && encoding.startsWith( "Chunked") && 
         !( input instanceof ChunkedInputStream ) )
      input = new ChunkedInputStream( input);

    if ( handler == null)
      handler = (IDataHandler)context.getProperty(getContentType() +" dataHandler");

    if (handler == null)
      handler = (IDataHandler)context.getProperty("*/* dataHandler");

    if ( handler == null)
      handler = new FileDataHandler();

    // The delimiter takes precedence over the shared separator. Both are turned back into strings
    // with the default encoding.
    if ( delimiter != null )
      handler.readContent( input, getContentLength(),getContentLabel(), new String(delimiter), context);
    else
      handler.readContent( input, getContentLength(),getContentLabel(), new String(separatorBytes), context);

    this.input = handler.getInputStream();

    if ( this.input == null )
      throw new IOException("mime data handler produced invalid input stream for the mime content");

    // The handler must hand back a stream of its own, because the original stream goes on to be
    // read for later parts.
    if ( this.input.equals(input) )
      throw new IOException("mime data handler must create a new input stream, original input stream cannot be reused");
  }


  /**
  returns the unique id for this mime data
  */
  public String generateId()
  {
    contentId = getContentLocation();

    if ( contentId == null)
    {
      // Without a location a random id is made, and a matching Content-Id header is added in angle
      // brackets.
      contentId = "http://" + new UUID().getKey();
      headers.addHeader("Content-Id", "<" + contentId + ">");
    }
    else if ( !XURL.hasProtocol(contentId))
      contentId = "thismessage:/" + contentId;

    return contentId;
  }

  public static void setMimePartSeparator( String boundary)
  {
    // Static, so it changes the separator used by every MIMEData object.
    separatorBytes = boundary.getBytes();
  }

  /**
  set the delimiter for the mime part
  */
  public void setDelimiter( String delimiter )
  {
    this.delimiter = delimiter.getBytes(); 
  }

  /**
  returns the mime part delimiter
  */
  public byte[] getDelimiter()
  {
    return delimiter;
  }
}
