/*
 * Stores the cookies received from each server and converts between Cookie objects and header
 * text. Received cookies are kept in a static table keyed by server URL. A cookie set again
 * replaces the old one, and a reaper task registered when the class is first used clears expired
 * cookies. getCookies parses a request Cookie header in either plain name=value form or the
 * $Version form. getSetCookies parses Set-Cookie headers with their expires, path, domain and
 * secure attributes, and toString writes a cookie back out in the form its version calls for.
 */
package electric.net.http;

import electric.util.ArrayUtil;
import electric.util.Lex;
import electric.util.XURL;

import java.io.IOException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.http.Cookie;

/**
 * This class manages HTTP Cookies.
 *
 */
final class Cookies
  {
  /**
   * contains xurl mapped to array of cookies
   */
  static final Hashtable xurlToCookieHolders = new Hashtable();
  
  /**
   * Runs once when the class is initialized, so the reaper is scheduled on first use and works on
   * this same table.
   */
  static
    {
    //
    // add the cookie reaper
    //
    WebServer.addTask( "cookie reaper", new CookieReaper( xurlToCookieHolders ) );
    }
  
  /**
   * Synchronized on the class, so two responses from one server cannot both read the old array and
   * then lose one cookie when writing back.
   */
  static synchronized void addCookie( XURL xurl, Cookie cookie )
    {
    CookieHolder cookieHolder = new CookieHolder( cookie );
    // The match compares String.valueOf of path and domain, so two cookies that both lack a path
    // count as equal. The i-- rechecks the index that the next element moved into.
    CookieHolder[] ch = (CookieHolder[])xurlToCookieHolders.get( xurl );

    // a cookie set again replaces the one of the same name, path and domain
    for ( int i = 0; ch != null && i < ch.length; i++ )
      if ( ch[i].cookie.getName().equals( cookie.getName() ) && String.valueOf( ch[i].cookie.getPath() ).equals( String.valueOf( cookie.getPath() ) ) && String.valueOf( ch[i].cookie.getDomain() ).equals( String.valueOf( cookie.getDomain() ) ) )
        ch = (CookieHolder[])ArrayUtil.removeElementAt( ch, i-- );
    
    // A server's first cookie starts a one-element array; otherwise the new holder is appended
    // after the remaining ones.
    if ( ch == null )
      xurlToCookieHolders.put( xurl, new CookieHolder[] { cookieHolder } );
    else
      xurlToCookieHolders.put( xurl, ArrayUtil.addElement( ch, cookieHolder ) );
    }
  
  static CookieHolder[] getCookieHolders( XURL xurl )
    {
    return (CookieHolder[])xurlToCookieHolders.get( xurl );
    }
  
  /**
   * Parse the Cookie header and return the cookies as separate Cookie objects.
   * 
   * This method makes no validations.
   */
  static Cookie[] getCookies( String cookieHeader )
    {
    try
      {
      // The Lex splits tokens at ';', ',' and '='.
      Lex lex = new Lex( cookieHeader, ";,=", 57 );
    
      lex.skipWhitespace();
      
      //
      // figure out what version the cookie is. version 0 is a straight netscape format. but
      // a version 1 cookie may disguise as a version 0 cookie.
      //
      if ( "$Version".equals( lex.peekString( 8 ) ) )
        {
        // Reached only when the header starts with exactly the eight characters $Version after any
        // whitespace. The token, '=', the version value and the separator that follows are
        // consumed in turn.
        lex.readToken( "$Version" );
        lex.readToken( "=" );
        String version = lex.readToken();
        lex.readToken();
  
        return getCookies1( lex, version );
        }
      
      return getCookies0( lex );
      }
    catch ( Exception e )
      {
      // Any parse error, including a truncated header, gives null rather than a partial array.
      e.printStackTrace();
      return null;
      }
    }
    
  /**
   * Parse the server supplied Set-Cookie headers
   */
  static Cookie[] getSetCookies( String cookiesHeader ) throws IOException
    {
    Cookie[] cookies = new Cookie[0];
    
    // One header may hold several cookies separated by ',', each followed by its own ';'
    // attributes.
    Lex lex = new Lex( cookiesHeader, "=,;", 1 );
    
    while ( true )
      {
      String name = lex.readToken();
      lex.readChar( '=' );
      String value = lex.readToken();
      
      Cookie cookie = new Cookie( name, value );
      cookies = (Cookie[])ArrayUtil.addElement( cookies, cookie );
      lex.skipWhitespace();
      
      if ( lex.peek() == ';' )
        {
        lex.readChar( ';' );
        // A cookie with a Version or Max-Age attribute makes the whole header return no cookies,
        // and any already parsed are dropped.
        lex.skipWhitespace();
        
        //
        // we're dealing with version 1
        //
        if ( lex.peekString( "Version" ) || lex.peekString( "Max-Age" ) )
          return new Cookie[0];
        
        parse0( lex, cookie );
        }
        
      // After the attributes, a ',' starts the next cookie and anything else ends the header.
      if ( lex.peek() != ',' )
        break;
        
      lex.readChar( ',' );
      }
    
    return cookies;
    }
    
  /**
   * Returns the cookie as a header value, formatted according to its version.  
   */
  static String toString( Cookie cookie )
    {
    if ( cookie.getVersion() == 0 )
      return toString0( cookie );
    
    return toString1( cookie );
    }
    
  /**
   * Load the Lex with a string in the format below.  Set the attribute on the Cookie
   * object.
   * 
   * expires=Fri, 16-Feb-2001 20:34:36 GMT; path=/, domain=; secure
   */
  static void parse0( Lex lex, Cookie cookie ) throws IOException
    {
    while ( true )
      {
      // Attribute names are lower-cased so that Path and PATH match. Other names, such as comment,
      // are read and ignored.
      String key = lex.readToken().toLowerCase();
      
      if ( key.equals( "expires" ) )
        {
        lex.readChar( '=' );
        // The expires value is read up to the next ';' rather than as a single token, because the
        // date text contains a comma that would otherwise end the cookie.
        String time = lex.readToPattern( ";", 8 );
        
        //
        // parse the expires date into a java date
        //
        ParsePosition pos = new ParsePosition( 0 );
        // When the date parses, it is turned into seconds from now: a date 90 seconds ahead gives
        // max age 90, and a past date gives a negative value.
        Date date = HTTPMessage.dateFormatter2.parse( time, pos );
        
        //
        // determine current date in ms
        //
        long now = System.currentTimeMillis();
        
        //
        // need number of seconds from now; a date in a format not read here is passed over
        //
        if ( date != null )
          cookie.setMaxAge( (int)((date.getTime() - now) / 1000) );
        }
      else if ( key.equals( "path" ) )
        {
        lex.readChar( '=' );
        cookie.setPath( lex.readToken() );
        }
      else if ( key.equals( "domain" ) )
        {
        lex.readChar( '=' );
        
        cookie.setDomain( lex.readToken() );
        }
      else if ( key.equals( "secure" ) )
        {
        cookie.setSecure( true );
        }
        
      //
      // end of header?
      //
      lex.skipWhitespace();
      
      if ( lex.peek() != ';' )
        return;
        
      lex.readChar( ';' );
      }
    }
  
  /**
   * load Lex with cookie headers of froma string in the format below
   * 
   * foo=bar; foo2=bar2; foo3=bar3
   */
  static Cookie[] getCookies0( Lex lex ) throws IOException
    {
    Cookie[] cookies = new Cookie[0];
    
    while ( true )
      {
      String name = lex.readToken();
      // In the plain form, name = value pairs separated by ';' are read until the input ends.
      lex.readToken( "=" );
      String value = lex.readToken();
      
      Cookie cookie = new Cookie( name, value );        
      cookies = (Cookie[])ArrayUtil.addElement( cookies, cookie );
      
      //
      // anymore cookies?
      //
      if ( lex.eof() )
        break;
        
      lex.readToken( ";" );
      }
    
    return cookies;
    }
    
  /**
   * Formats a version 0 cookie: the name=value pair followed by the expires, path,
   * domain and secure attributes.
   */
  static String toString0( Cookie cookie )
    {
    StringBuffer value = new StringBuffer();
    
    value.append( cookie.getName() )
         .append( '=' )
         .append( cookie.getValue() );

    //
    // Set the max age of the cookie?  use expires header
    //
    if ( cookie.getMaxAge() >= 0 )
      {
      // Any max age of zero or more becomes an absolute expires date, and -1 writes none. 1000L
      // keeps the product in long, because maxAge*1000 as an int overflows beyond 2147483 seconds.
      long now = System.currentTimeMillis();
      
      Date date = new Date( cookie.getMaxAge() * 1000L + now );
      
      value.append( "; expires=" ).append( HTTPMessage.dateFormatter2.format( date ) );
      }
      
    //
    // set a path?
    //
    if ( cookie.getPath() != null )
      value.append( "; path=" ).append( cookie.getPath() );
   
    //
    // set a domain?
    //
    if ( cookie.getDomain() != null )
      value.append( "; domain=" ).append( cookie.getDomain() );
    
    //
    // secure cookie?
    //
    if ( cookie.getSecure() )
      value.append( "; secure" );
    
    return value.toString();
    }
    
  static void parse1( Lex lex, Cookie cookie ) throws IOException
    {
          
    }
  
  static Cookie[] getCookies1( Lex lex, String version ) throws IOException
    {
    Cookie[] cookies = new Cookie[0];
    Cookie cookie = null;
    
    while ( true )
      {
      // $Path and $Domain apply to the most recent ordinary cookie, so each must come after the
      // cookie it belongs to.
      String name = lex.readToken();
    
      lex.readToken( "=" );
    
      String value = lex.readToken();
    
      if ( name.equals( "$Path" ) )
        cookie.setPath( value );
      else if ( name.equals( "$Domain" ) )
        cookie.setDomain( value );
      else
        {
        cookie = new Cookie( name, value );
        // Every cookie read here is marked version 1, so toString writes it back in the quoted
        // form.
        cookie.setVersion( 1 );
        
        cookies = (Cookie[])ArrayUtil.addElement( cookies, cookie );
        }
      
      //
      // End of cookie?  Return all cookies as java.servlet.Cookie objects.
      //
      if ( lex.eof() )
        break;
      
      lex.readToken( ";" );
      }
    
    return cookies;
    }
    
  /**
   * foo=bar; Max-Age="500";  Comment="Because I like you"; path="path"; Domain="domain"; Secure
   */
  static String toString1( Cookie cookie )
    {
    StringBuffer value = new StringBuffer();
    
    value.append( cookie.getName() )
         .append( '=' )
         .append( cookie.getValue() );

    // Version=1 is always written, followed by each attribute that is set, with values in double
    // quotes.
    value.append( "; Version=1" );
    
    if ( cookie.getMaxAge() >= 0 )
      value.append( "; Max-Age=\"" ).append( cookie.getMaxAge() ).append( '"' );
    
    if ( cookie.getComment() != null )
      value.append( "; Comment=\"" ).append( cookie.getComment() ).append( '"' );

    if ( cookie.getPath() != null )
      value.append( "; Path=\"" ).append( cookie.getPath() ).append( '"' );
    
    if ( cookie.getDomain() != null )
      value.append( "; Domain=\"" ).append( cookie.getDomain() ).append( '"' );
    
    if ( cookie.getSecure() )
      value.append( "; Secure" );
    
    return value.toString();
    }
  }
