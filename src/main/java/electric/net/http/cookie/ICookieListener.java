/*
 * A callback interface with one method that receives the expired servlet Cookie.
 */
package electric.net.http.cookie;

import javax.servlet.http.Cookie;

/**
 * Told when a client-side cookie expires. It is read from the context property
 * "cookieListener".
 */
public interface ICookieListener
{
    public void cookieExpired( Cookie cookie );
}
