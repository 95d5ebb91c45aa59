/*
 * Frames a SOAP message and its attachments as a multipart/related body for sending over HTTP. The
 * constructor writes the SOAP part's headers through the given operation, computes the total body
 * length and assembles a stream of parts. Callers read multiPartStream and contentLength and send
 * getContentType() as the body's content type. The separator and content type are fixed once when
 * the class loads and are shared by every instance.
 */
package electric.net.soap.http;

import electric.net.http.HTTPOperation;
import electric.net.http.IHTTPConstants;
import electric.net.soap.SOAPMessage;
import electric.util.ArrayUtil;
import electric.util.mime.MIMEData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.Vector;

/**
 * handles breaking message into mime multiparts for transmission by a reference
 * or server
 *
 */
final class MultipartBuilder implements IHTTPConstants
{
private static final byte EOL[]                 = "\r\n".getBytes();
private static final String START_MIME_PART     = "http://www.vendor.example/rootpart.xml";
/**
 * Made unique per class load by appending the load time in milliseconds; it starts with the two
 * dashes that a MIME delimiter line needs.
 */
private static final byte MIME_PART_SEPARATOR[] = "--MIME_boundary".concat(String.valueOf(System.currentTimeMillis())).getBytes();
private static String contentType;

static
{
MIMEData.setMimePartSeparator( new String( MIME_PART_SEPARATOR ) );
initMultipartContentType();
}
  // represents overall message as sequence of streams corresponding to
  // multiparts (soap message part and attachment parts)
SequenceInputStream multiPartStream;
  // overall length of the multiparts
int contentLength;



MultipartBuilder( SOAPMessage msg, HTTPOperation operation ) throws IOException
{
contentLength = msg.getContentLength();

  // prepare SOAP message part
operation.addHeader( "Content-Location", START_MIME_PART );
// The part headers must carry the SOAP body's own length, so it is set before the headers are
// written into the buffer.
operation.setContentLength( msg.getBytes().length );
ByteArrayOutputStream bout = new ByteArrayOutputStream();
operation.writeHeaders( bout );
byte[] headers = bout.toByteArray();

  // calculate total content length and get section streams
contentLength += headers.length +
                 MIME_PART_SEPARATOR.length * 2 +
                 EOL.length * 4 + // line breaks around the separator, headers and SOAP part
                 2;               // multi-part stream terminator
// The added bytes match the parts built below: the SOAP part holds four EOLs and one separator,
// and the closing part holds one separator plus two dashes. For example, 100 header bytes and a
// 30-byte separator add 100 + 60 + 8 + 2 = 170 to msg.getContentLength().
multiPartStream = getSequenceInputStream( msg, headers );
}



  //-----------------
  // INTERNALS
  //-----------------


private SequenceInputStream getSequenceInputStream( SOAPMessage msg, byte headers[] ) throws IOException
{
Vector vector = new Vector();

byte soapPart[] =
  (byte[]) ArrayUtil.addElements(
    (byte[]) ArrayUtil.addElements(
      (byte[]) ArrayUtil.addElements(
        (byte[]) ArrayUtil.addElements(
          (byte[]) ArrayUtil.addElements(
            (byte[]) ArrayUtil.addElements(EOL, MIME_PART_SEPARATOR),
            EOL),
          headers),
        EOL),
      msg.getBytes()),
    EOL);

vector.addElement( new ByteArrayInputStream( soapPart ) );

MIMEData attachments[] = msg.getAttachments();
for ( int i=0; i<attachments.length; i++ )
  vector.addElement( attachments[i].getFormattedInputStream() );

byte lastPart[] = (byte[]) ArrayUtil.addElements( MIME_PART_SEPARATOR, "--".getBytes() ); 
vector.addElement( new ByteArrayInputStream( lastPart ) );
      
return new SequenceInputStream( vector.elements() );
}

private static void initMultipartContentType()
{
StringBuffer buffer = new StringBuffer();
buffer.append( "Multipart/Related" );
buffer.append( "; " );
buffer.append( "boundary=" );
// The boundary parameter drops the two leading dashes, so a separator --MIME_boundary42 is
// announced as boundary MIME_boundary42.
buffer.append( new String(MIME_PART_SEPARATOR, 2, MIME_PART_SEPARATOR.length - 2) );
buffer.append( "; " );
buffer.append( "type=" );
buffer.append( "text/xml" );
buffer.append( "; " );
buffer.append( "start=" );
buffer.append( "\"<" );
buffer.append( START_MIME_PART );
buffer.append( ">\"" );

contentType = buffer.toString();
}

String getContentType()
{
return contentType;
}

}
