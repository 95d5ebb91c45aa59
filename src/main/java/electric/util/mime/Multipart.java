package electric.util.mime;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
Multipart encapsulates mime data from a multipart content type
*/
public class Multipart
{
  private MIMEData startPart;
  private MIMEData[] otherParts = new MIMEData[0];

  /**
  a Multipart object reads mime data when constructed from an input stream 
  @param input the input stream that contains multipart data
  @param contentType the content type for the entire stream
  @param baseContentLocation the base location of the content
  @param context the context to use to store the data
  @exception IOException if an error occurs
  */
  public Multipart(InputStream input, String contentType, String baseContentLocation, Context context)
                   throws IOException 
  {
    Hashtable props = new Hashtable();

    // Parameters are split on ';' into name=value pairs. Names are lowercased and trimmed, tokens
    // without '=' are ignored, and a repeated name keeps its last value.
    StringTokenizer st = new StringTokenizer(contentType, ";", false);
    while (st.hasMoreElements())
    {
      String token = (String)st.nextElement();
      int index = -1; 
      if ((index=token.indexOf("=")) != -1)
        props.put(token.substring(0,index).toLowerCase().trim(), token.substring(index+1).trim());
    }

    String boundary = null; 
   
    if (props.containsKey("boundary"))
      boundary = (String)props.get("boundary");
    else
      throw new IOException("missing boundary definition in Multipart/Related content type");

    // Quotes are stripped and "--" is prefixed, e.g. "\"abc\"" becomes "--abc".
    if (boundary.startsWith("\""))
      boundary = boundary.substring(1);
    
    if (boundary.endsWith("\""))
      boundary = boundary.substring(0,boundary.length()-1);


    boundary = "--" + boundary;
    props.put("boundary", boundary);

    String start = (String)props.get("start");

    // Quotes and angle brackets are stripped so start can be compared with content labels, e.g.
    // "\"<root>\"" becomes "root".
    if (start != null)
    {
      if (start.startsWith("\""))
        start = start.substring(1);
    
      if (start.endsWith("\""))
        start = start.substring(0,start.length()-1);

      if(start.startsWith("<")) 
         start = start.substring(1);
     
      if(start.endsWith(">")) 
         start = start.substring(0,start.length()-1); 
    }

    //skip over the main boundary if left in the stream
    int c;
    // Discards everything through the first LF, i.e. the line holding the opening boundary.
    while ((c = input.read()) != '\n')
    {
      if (c == -1)
        throw new IOException("unexpected end of multipart content");
    }

    byte[] b = new byte[2];
    String marker = boundary + "--";
    // Each read takes the length of the closing marker "--abc--", so one read distinguishes the
    // end from a new part.
    int blength = marker.length(); 

    do
    {
      byte[] markerBytes = Streams.readUpTo(input, blength);

      if (markerBytes == null || markerBytes.length == 0)
        throw new IOException("unexpected end of multipart content");

      marker = new String(markerBytes);

      if (marker.startsWith(boundary + "--"))
      {
        break;
      }
      else if (marker.startsWith(boundary))
      {
        MIMEData mimeData = new MIMEData(input, baseContentLocation,boundary,context);

        // With no start parameter, the first part read becomes the start part.
        if (start == null)
           start = mimeData.getContentLabel();
        // A later part with the same label replaces the earlier start part.
        if (mimeData.getContentLabel().equals(start))
        {
          startPart = mimeData;
        }
        else
        {
          otherParts = (MIMEData[])ArrayUtil.addElement(otherParts, mimeData);
        } 

        // A part without a length was read up to the boundary, which is consumed; give it back.
        if (mimeData.getContentLength() == -1)
        {
          input = new SequenceInputStream(new ByteArrayInputStream(boundary.getBytes()), input);
          continue;
        }

        // Skips the rest of the boundary line after the part.
        while ((c = input.read()) != '\n')
        {
          //skip until the beginning of next mime data section
          if (c == -1)
            throw new IOException("unexpected end of multipart content");
        }
       
        //read two bytes; a CR LF is skipped,
        //anything else is pushed back in front of the stream
        b[0] = (byte)input.read();
        b[1] = (byte)input.read();

        if ((b[0] != '\r') || (b[1] != '\n'))  
          input = new SequenceInputStream(new ByteArrayInputStream(b), input);
      }
    } while (true);
  }

  /**
  returns the part of the multipart data indicated as the start
  @return the mime data associated with the start of the multipart message
  */
  public MIMEData getStartPart()
  {
    return startPart;
  }

  /**
  returns all mime parts except the start part
  @return an array of all mime parts except the start part
  */
  public MIMEData[] getOtherParts()
  {
    return otherParts;
  }
}
