/*
 * Pairs a cookie with its creation time so that its max age can be checked against the clock.
 */
package electric.net.http;

import javax.servlet.http.Cookie;

/**
 * This class is used to hold a Cookie.  
 *
 */
final class CookieHolder
  {
  Cookie cookie;
  
  /**
   * the time at which the cookie was created in milliseconds.
   */
  long created;
  
  CookieHolder( Cookie cookie )
    {
    this.cookie = cookie;
    this.created = System.currentTimeMillis();
    }
  
  public boolean expired()
    {
    // A max age of -1 never expires. Age counts whole seconds and must exceed maxAge, so with
    // maxAge 10 the cookie expires at 11 seconds.
    if ( cookie.getMaxAge() == -1 )
      return false;
      
    //
    // age in seconds
    //
    long age = (System.currentTimeMillis() - created) / 1000;
    
    return age > cookie.getMaxAge();
    }
  }
