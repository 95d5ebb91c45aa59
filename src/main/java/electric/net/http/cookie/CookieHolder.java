/*
 * Pairs a servlet Cookie with the time it was stored, so its Max-Age can later be measured against
 * the time that has passed.
 */
package electric.net.http.cookie;

import javax.servlet.http.Cookie;

/**
 * This class is a container for Cookie objects and records when each cookie was created.
 */

public final class CookieHolder {

    public Cookie cookie;
    private long created;

    CookieHolder( Cookie cookie ) {
        this.cookie = cookie;

        created = System.currentTimeMillis();
    }

    /**
     * return true if the cookie has expired
     */
    public boolean expired() {
        if ( cookie.getMaxAge() == -1 )
            return false;

        // Elapsed seconds are truncated, so with Max-Age 60 the cookie counts as expired only once
        // 61 whole seconds have passed, e.g. at 61000 ms but not at 60999 ms.
        return ((System.currentTimeMillis() - created) / 1000) > cookie.getMaxAge();
    }
}
