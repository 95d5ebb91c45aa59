/*
 * Holds an ordered list of HTTP header name/value pairs that can be read from a stream and written
 * back as "name: value" lines ending in CRLF. Name lookups ignore case. setHeader replaces the
 * first match or appends, while addHeader always appends, so a name may appear more than once.
 * Each append copies the array into a new one a slot longer. Date headers use static GMT
 * formatters that are shared across instances, and each use of them is synchronized on the
 * formatter.
 */
package electric.util.http;

import electric.util.io.Streams;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class HTTPHeaders
{
  private final static byte[]  EOL            = "\r\n".getBytes();
  private final static byte[]  SEPARATOR      = ": ".getBytes();
  /**
   * Every instance starts with this empty array, and clearHeaders resets to it. It has zero
   * length, so nothing is ever written into it.
   */
  private final static String[][] NO_HEADERS  = new String[0][0];
  

  private static TimeZone         gmt;
  
  private static SimpleDateFormat dateFormatter1;
  public static  SimpleDateFormat dateFormatter2;
  private static SimpleDateFormat dateFormatter3;

  //{ header name, header value }
  public String[][] headers = NO_HEADERS;

static {  
  initDateFormatters();
}


public HTTPHeaders()
  {
  }

public void readHeaders( InputStream in )
  throws java.io.IOException
  {  
  while ( true )
    {
    String line = Streams.readLine( in );
    // End of stream, or a line of two or fewer characters, ends the header block. Parsed headers
    // are appended to any that are already held.
    if ( line == null || line.length() <= 2 )
      return;

    //parse header
    int index = line.indexOf( ':' );
    // A line without a colon aborts with an IOException. Headers parsed before that line stay in
    // place.
    if ( index == -1 )
      throw new java.io.IOException( "illegal HTTP header: "+line );
      
    // The line is split at the first colon, so "Host: a:80" gives name "Host" and value "a:80".
    String name  = line.substring( 0, index ).trim();
    String value = line.substring( index+1, line.length() ).trim();
    
    String headers2[][] = new String[headers.length+1][];
    System.arraycopy( headers, 0, headers2, 0, headers.length );
    headers2[ headers.length ] = new String[]{ name, value };
    headers = headers2;
    }
  }
  
public void writeHeaders( OutputStream out )
  throws java.io.IOException
  {
  for ( int i=0; i<headers.length; i++ )  
    {
    out.write( headers[i][0].getBytes() );
    out.write( SEPARATOR );
    out.write( headers[i][1].getBytes() );
    out.write( EOL );
    }
  }
  
public void clearHeaders()
  {
  headers = NO_HEADERS;
  }
  
public String getHeader( String name )
  {
  for ( int i=0; i<headers.length; i++ )
    {
    if ( name.equalsIgnoreCase( headers[i][0] ) )
      return headers[i][1];
    }
    
  return null;  
  }
   
/**
 * Returns every value whose name matches, in the order the headers were stored.
 */
public Enumeration getHeaders( String name )
  {
  Vector list = new Vector();

  for ( int i=0; i<headers.length; i++ )
    {
    if ( name.equalsIgnoreCase( headers[i][0] ) )
      list.addElement( headers[i][1] );
    }
    
  return list.elements();
  }
        
public boolean containsHeader( String name )
  {
  return getHeader( name ) != null;
  }
      
public Enumeration getHeaderNames()
  {
  Vector list = new Vector();

  for ( int i=0; i<headers.length; i++ )
    if ( !list.contains( headers[i][0] ) )
      list.addElement( headers[i][0] );

    
  return list.elements();
  }
 
public void setHeader( String name, String value )
  {  
  for ( int i=0; i<headers.length; i++ )
    {
    if ( name.equalsIgnoreCase( headers[i][0] ) )
      {
      // The stored name takes the caller's spelling as well as the new value.
      headers[i][0] = name;
      headers[i][1] = value;
      return;
      }
    }
    
  addHeader( name, value );  
  }
  
public void addHeader( String name, String value )
  {  
  String headers2[][] = new String[headers.length+1][];
  System.arraycopy( headers, 0, headers2, 0, headers.length );
  headers2[ headers.length ] = new String[]{ name, value };
  headers = headers2;  
  }  

public int getIntHeader( String name )
  {
  String value = getHeader( name );
  // Returns -1 when the header is absent. A non-numeric value throws NumberFormatException.
  return value == null ? -1 : Integer.parseInt( value );
  }

public void setIntHeader( String name, int value )
  {
  setHeader( name, String.valueOf( value ) );
  }

public void addIntHeader( String name, int value )
  {
  addHeader( name, String.valueOf( value ) );
  }  

public long getDateHeader( String name )
  {
  String value = getHeader( name );
  if ( value == null )
    return -1;
    
  //check RFC 1123 format
  try
    {
    synchronized ( dateFormatter1 )
      {
      // parse returns null when the text does not match, so getTime throws. The catch then falls
      // through to the RFC 1036 attempt.
      return dateFormatter1.parse( value, new ParsePosition( 0 ) ).getTime(); 
      }
    }
  catch ( Exception e )
    {
    }
    
  //check RFC 1036 format
  synchronized ( dateFormatter2 )
    {
    return dateFormatter2.parse( value, new ParsePosition( 0 ) ).getTime(); 
    }
  }

public void setDateHeader( String name, long date )
  {
  synchronized ( dateFormatter1 )
    {  
    // Formats in RFC 1123 form in GMT with US day names, so date 0 gives "Thu, 01 Jan 1970
    // 00:00:00 GMT".
    setHeader( name, dateFormatter1.format( new Date( date ) ) );
    }
  }
  
public void addDateHeader( String name, long date )
  {
  synchronized ( dateFormatter1 )
    {
    addHeader( name, dateFormatter1.format( new Date( date ) ) );    
    }
  }

private static void initDateFormatters()
  {
  // Runs once from the static initializer, so the formatters exist before any instance method uses
  // them.
  gmt = TimeZone.getTimeZone("GMT");
  
  //RFC 1123 date formatter
  dateFormatter1 = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss z", Locale.US );
  dateFormatter1.setTimeZone( gmt );
  
  //RFC 1036 date formatter
  dateFormatter2 = new SimpleDateFormat( "EEEEE, dd-MMM-yy HH:mm:ss z", Locale.US );
  dateFormatter2.setTimeZone( gmt );
  
  //ANSI C date formatter
  dateFormatter3 = new SimpleDateFormat( "EEE MMM dd HH:mm:ss yyyy", Locale.US );
  dateFormatter3.setTimeZone( gmt );
  } 
}
