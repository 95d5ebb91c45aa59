/*
 * Keeps a process-wide table of cookies per Context, and converts cookies to and from header text.
 * addCookie stores cookies wrapped in CookieHolder and replaces any with the same name, path and
 * domain. A CookieReaper, created in the static initializer and handed to the shared Scheduler,
 * prunes expired entries from that same table. getCookies reads a request Cookie header and uses
 * the version 1 parser when it starts with $Version, while getSetCookies reads Set-Cookie text in
 * version 0 form. toString writes either form depending on the cookie's version.
 */
package electric.net.http.cookie;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Lex;
import electric.util.http.HTTPHeaders;
import electric.util.thread.Scheduler;

import java.io.IOException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.http.Cookie;

/**
 * This class supports HTTP cookies. HTTP cookies are provided with the HTTP response header named "Set-Cookie".
 */

public final class Cookies {
    // fields
    private final static Hashtable contextToCookieHolders = new Hashtable();

    // initialize
    static {
        // The reaper is registered once, when the class is first initialized, and is given the
        // table itself to work on.
        initCookieReaper();
    }

    private static void initCookieReaper() {
        // create the cookie reaper

        final CookieReaper cookieReaper = new CookieReaper(contextToCookieHolders);

        // schedule the cookie reaper to run

        Scheduler.getShared().addTask("cookie reaper", cookieReaper);
    }

    /**
     * add a cookie to the context
     */
    public static synchronized void addCookie( Context context, Cookie cookie ) {
        // a cookie set again replaces the one of the same name, path and domain; Max-Age=0 deletes it
        CookieHolder held[] = (CookieHolder[]) contextToCookieHolders.get(context);
        // The null test lets the loop run zero times for a context that has no cookies yet.
        for ( int i = 0; held != null && i < held.length; i++ ) {
            // String.valueOf makes two null paths or domains compare equal, so a cookie without a
            // path replaces an earlier one without a path; after a removal, i-- makes the next
            // pass recheck the same index, which now holds the following element.
            if ( held[i].cookie.getName().equals(cookie.getName()) && String.valueOf(held[i].cookie.getPath()).equals(String.valueOf(cookie.getPath())) && String.valueOf(held[i].cookie.getDomain()).equals(String.valueOf(cookie.getDomain())) )
                contextToCookieHolders.put(context, held = (CookieHolder[]) ArrayUtil.removeElementAt(held, i--));
        }

        // Max-Age 0 only deletes: any matching cookie has already been removed above, and nothing
        // new is stored.
        if ( cookie.getMaxAge() == 0 )
            return;

        final CookieHolder holder = new CookieHolder(cookie);
        // Read again because the loop above may have replaced the array.
        CookieHolder cookieHolders[] = (CookieHolder[]) contextToCookieHolders.get(context);

        if ( cookieHolders == null ) {
            contextToCookieHolders.put(context, new CookieHolder[]{ holder });
        } else {
            contextToCookieHolders.put(context, ArrayUtil.addElement(cookieHolders, holder));
        }
    }

    /**
     * return all of the cookies for the context
     */
    public static CookieHolder[] getCookieHolders( Context context ) {
        // Returns null for a context that has never had a cookie or whose holders the reaper has
        // removed.
        return (CookieHolder[]) contextToCookieHolders.get(context);
    }

    /**
     * return all of the cookies in the header
     */
    public static Cookie[] getCookies( String header ) {
        try {
            final Lex lex = new Lex(header, ";,=", 57);

            lex.skipWhitespace();

            // "$Version" is eight characters long, so this checks whether the header begins with
            // that attribute without consuming it.
            if ( "$Version".equals(lex.peekString(8)) ) {
                lex.readToken("$Version");
                lex.readToken("=");

                final String version = lex.readToken();

                // Skips the token after the version value, the separator before the first cookie
                // pair, e.g. the ';' in '$Version=1; a=b'.
                lex.readToken();

                return getCookies1(lex, version);
            }

            return getCookies0(lex);
        } catch ( Exception exception ) {
            // Any parse failure is printed and turns into a null result rather than a partial
            // array.
            exception.printStackTrace();

            return null;
        }
    }

    /**
     * return all of the Set-Cookie cookies in the header
     */
    public static Cookie[] getSetCookies( String text ) throws IOException {
        Cookie cookie;
        Cookie cookies[] = new Cookie[0];
        final Lex lex = new Lex(text, "=,;", 1);

        while ( true ) {
            String name = lex.readToken();

            lex.readChar('=');

            String value = lex.readToken();

            cookie = new Cookie(name, value);
            // Each cookie is appended before its attributes are parsed, so parse0 updates the same
            // object that is already in the result.
            cookies = (Cookie[]) ArrayUtil.addElement(cookies, cookie);

            lex.skipWhitespace();

            // see if there are optional cookie arguments

            if ( lex.peek() == ';' ) {
                lex.readChar(';');
                lex.skipWhitespace();

                // A Version or Max-Age attribute marks version 1 syntax, and the whole result,
                // including cookies already read, is discarded as an empty array.
                if ( lex.peekString("Version") || lex.peekString("Max-Age") ) {
                    // this is not a valid version 0 cookie

                    return new Cookie[0];
                }

                parse0(lex, cookie);
            }

            // see if there are more cookies

            if ( lex.peek() != ',' )
                break;

            // A ',' after a cookie and its attributes starts another name=value pair; anything
            // else ends the parse.
            lex.readChar(',');
        }

        return cookies;
    }

    /**
     * returns a string that can be use as a value in the Set-Cookie field
     */
    public static String toString( Cookie cookie ) {
        // Version 0 uses the expires date form; any other version number uses the quoted version 1
        // attributes.
        return (cookie.getVersion() == 0) ? toString0(cookie) : toString1(cookie);
    }

    // -----------------------------------------------------
    // Version 0
    // -----------------------------------------------------

    // parse a version 0 cookie

    private static void parse0( Lex lex, Cookie cookie ) throws IOException {
        while ( true ) {
            // Attribute names are matched case-insensitively, so 'Path' and 'PATH' both set the
            // path.
            String name = lex.readToken().toLowerCase();

            if ( name.equals("expires") ) {
                // expires

                lex.readChar('=');

                // The date is read up to the next ';' instead of as a single token.
                String value = lex.readToPattern(";", 8);
                ParsePosition parsePosition = new ParsePosition(0);
                Date expires = HTTPHeaders.dateFormatter2.parse(value, parsePosition);

                // a date in a format not read here is passed over, as if not given
                if ( expires != null ) {
                    // The expiry is turned into a relative Max-Age: a date 90500 ms from now gives
                    // 90 seconds, because integer division drops the fraction.
                    long delta = expires.getTime() - System.currentTimeMillis();

                    // set the length of time in seconds that the cookie is valid for

                    cookie.setMaxAge((int) (delta / 1000));
                }
            } else if ( name.equals("path") ) {
                // path

                lex.readChar('=');
                cookie.setPath(lex.readToken());
            } else if ( name.equals("domain") ) {
                // domain

                lex.readChar('=');
                cookie.setDomain(lex.readToken());
            } else if ( name.equals("secure") ) {
                // secure

                cookie.setSecure(true);
            }

            lex.skipWhitespace();

            // The attribute list ends at the first position not followed by ';', which leaves any
            // ',' for getSetCookies to start the next cookie.
            if ( lex.peek() != ';' )
                break;

            lex.readChar(';');
        }
    }

    // parse the cookies for version 0

    private static Cookie[] getCookies0( Lex lex ) throws IOException {
        String name;
        String value;
        Cookie cookie;
        Cookie cookies[] = new Cookie[0];

        while ( true ) {
            name = lex.readToken();

            lex.readToken("=");

            value = lex.readToken();
            cookie = new Cookie(name, value);
            cookies = (Cookie[]) ArrayUtil.addElement(cookies, cookie);

            // The header ends after the last value; otherwise the next token is read as the ';'
            // between pairs.
            if ( lex.eof() )
                return cookies;

            lex.readToken(";");
        }
    }

    // return a version 0 cookie as a string

    private static String toString0( Cookie cookie ) {
        final StringBuffer buffer = new StringBuffer();

        // add name and value

        buffer.append(cookie.getName()).append('=').append(cookie.getValue());

        // add expires

        if ( 0 <= cookie.getMaxAge() ) {
            // Max-Age is relative, so it is turned back into an absolute date: Max-Age 3600 gives
            // now plus 3600000 ms, and the long literal keeps the product from overflowing int; a
            // negative Max-Age such as -1 writes no expires at all.
            final Date expires = new Date(System.currentTimeMillis() + (cookie.getMaxAge() * 1000L));

            buffer.append("; expires=").append(HTTPHeaders.dateFormatter2.format(expires));
        }

        // add path

        if ( cookie.getPath() != null ) {
            buffer.append("; path=").append(cookie.getPath());
        }

        // add domain

        if ( cookie.getDomain() != null ) {
            buffer.append("; domain=").append(cookie.getDomain());
        }

        // add secure

        if ( cookie.getSecure() ) {
            buffer.append("; secure");
        }

        return buffer.toString();
    }

    // -----------------------------------------------------
    // Version 1
    // -----------------------------------------------------

    private static void parse1( Lex lex, Cookie cookie ) throws IOException {
    }

    // parse the cookies for version 1

    private static Cookie[] getCookies1( Lex lex, String version ) throws IOException {
        // Starts null because only a name other than $Path or $Domain creates a cookie.
        Cookie cookie = null;
        Cookie cookies[] = new Cookie[0];
        String name;
        String value;

        while ( true ) {
            name = lex.readToken();

            lex.readToken("=");

            value = lex.readToken();

            // $Path and $Domain apply to the most recently created cookie, so they must follow its
            // name=value pair.
            if ( name.equals("$Path") ) {
                cookie.setPath(value);
            } else if ( name.equals("$Domain") ) {
                cookie.setDomain(value);
            } else {
                cookie = new Cookie(name, value);
                // Cookies read after a $Version header are marked version 1, so toString writes
                // them back in version 1 form.
                cookie.setVersion(1);
                cookies = (Cookie[]) ArrayUtil.addElement(cookies, cookie);
            }

            if ( lex.eof() )
                return cookies;

            lex.readToken(";");
        }
    }

    // return a version 1 cookie as a string

    private static String toString1( Cookie cookie ) {
        // Unlike toString0, Max-Age is written as a relative quoted number and Comment is
        // included, e.g. 'a=b; Version=1; Max-Age="60"; Path="/"'.
        final StringBuffer buffer = new StringBuffer();

        // add name and value

        buffer.append(cookie.getName()).append('=').append(cookie.getValue());

        // add version

        buffer.append("; Version=1");


        // add max-age

        if ( 0 <= cookie.getMaxAge() )
            buffer.append("; Max-Age=\"").append(cookie.getMaxAge()).append('"');

        // add Comment

        if ( cookie.getComment() != null )
            buffer.append("; Comment=\"").append(cookie.getComment()).append('"');

        // add path

        if ( cookie.getPath() != null )
            buffer.append("; Path=\"").append(cookie.getPath()).append('"');

        // add domain

        if ( cookie.getDomain() != null )
            buffer.append("; Domain=\"").append(cookie.getDomain()).append('"');

        // add secure

        if ( cookie.getSecure() )
            buffer.append("; Secure");

        return buffer.toString();
    }
}
