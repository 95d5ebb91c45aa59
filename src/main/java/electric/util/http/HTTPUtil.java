package electric.util.http;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Lex;
import electric.util.XURL;

import java.io.IOException;

public final class HTTPUtil
{

public static XURL getTCPXURL( XURL xurl )
  {
  // Only "http" maps to tcp. Every other protocol, https included, maps to ssl. Host and port are
  // kept.
  if ( "http".equals( xurl.getProtocol() ) )
    return new XURL( "tcp", xurl.getHost(), xurl.getPort(), null, null );
  else
    return new XURL( "ssl", xurl.getHost(), xurl.getPort(), null, null );
  }
  
/**
 * get HTTP parameters
 */
public static String[][] getParameters( String parameters )
  throws IOException
  {
  Lex lex = new Lex( parameters, "=&", 1 );
  String[][] nvpairs = new String[][]{};
  
  while ( !lex.eof() )
    {
    // Names and values are decoded before trimming, so an encoded space at either end is removed
    // too.
    String name = fromHTTP( lex.readToken() ).trim();
    lex.readChar( '=' );
    String value = fromHTTP( lex.readToPattern( "&", 10 ) ).trim();
    nvpairs = (String[][])ArrayUtil.addElement( nvpairs, new String[]{ name, value } );
    } 

  return nvpairs;
  }

/**
 * replaces %xx with its charcter equivalent. Also, replaces a plus (+) with a space character
 */ 
public static String fromHTTP( String value )
  {
  //replace + with space character
  value = value.replace( '+', ' ' );

  //convert %XX chracters to their character equivilent
  int index = value.indexOf( '%' );
  if ( index == -1 )
    return value;

  int length = value.length();

  //parse escape sequence
  if ( index+2 < length && isHex( value.charAt( index+1 ) ) && isHex( value.charAt( index+2 )  ) )
    {      
    StringBuffer buffer = new StringBuffer();
    buffer.append( value.substring( 0, index ) );
    // Each escape becomes one char, e.g. "a%2Fb" gives "a/b". Multi-byte sequences are not
    // combined.
    buffer.append( (char)Integer.parseInt( value.substring( index+1, index+3 ), 16 ) );

    //recursively call fromHTTP on remaining string
    if ( index+3 < length )
      buffer.append( fromHTTP( value.substring( index+3 ) ) );

    return buffer.toString();
    }

  // A '%' that starts no escape is kept as it is, and the rest is still decoded.
  return value.substring( 0, index+1 ) + fromHTTP( value.substring( index+1 ) );
  }

private static boolean isHex( char c )
  {
  return Character.digit( c, 16 ) != -1;
  }

/**
 * returns true if the keepAlive property in the given context is set to true. By default, true is returned if the
 * keepAlive property is not set or there is no context
 */
public static boolean isKeepAlive( Context context )
  {
  String value = (String)Context.getProperty( context, "keepAlive" );
  // An absent property means keep-alive. Any value other than "true", ignoring case, turns it off.
  return value == null || value.equalsIgnoreCase( "true" );
  }
}
