/*
 * Sweeps the shared map from Context to CookieHolder arrays, the same table Cookies fills, and
 * drops every expired cookie. For each context it reports each expired cookie to the context's
 * "cookieListener" property when one is set. It then either writes back a shortened array or
 * removes the context entirely when nothing is left. The whole sweep holds the table's monitor
 * while it works.
 */
package electric.net.http.cookie;

import electric.net.http.IHTTPConstants;
import electric.util.ArrayUtil;
import electric.util.Context;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class CookieReaper implements Runnable, IHTTPConstants {
    // fields
    private Hashtable contextToCookieHolders;

    // -------------------------------------------------

    public CookieReaper( Hashtable contextToCookieHolders ) {
        this.contextToCookieHolders = contextToCookieHolders;
    }

    // -------------------------------------------------

    public void run() {
        // An empty table is left at once, without taking the table's lock.
        if ( contextToCookieHolders.isEmpty() )
            return;

        // Contexts are collected here and removed only after the key enumeration has finished.
        final Vector deadContexts = new Vector();

        synchronized (contextToCookieHolders) {
            for ( Enumeration enumeration = contextToCookieHolders.keys();
                  enumeration.hasMoreElements(); ) {
                // cleanup the cookies for the context

                final Context context = (Context) enumeration.nextElement();
                final ICookieListener listener = (ICookieListener) context.getProperty("cookieListener");
                final Vector deadCookies = new Vector();
                CookieHolder cookieHolders[] = (CookieHolder[]) contextToCookieHolders.get(context);

                for ( int index = 0; index < cookieHolders.length; index++ ) {
                    if ( !cookieHolders[index].expired() )
                        continue;

                    if ( listener != null )
                        listener.cookieExpired(cookieHolders[index].cookie);

                    deadCookies.addElement(cookieHolders[index]);
                }

                // if all the cookies for the context have expired then remove the context

                if ( deadCookies.size() == cookieHolders.length ) {
                    // An empty array also meets this test, since 0 equals 0, so a context holding
                    // zero holders is removed as well.
                    deadContexts.addElement(context);
                } else {
                    // remove the dead cookies from the context

                    for ( int index = deadCookies.size() - 1; index >= 0; index-- )
                        cookieHolders = (CookieHolder[]) ArrayUtil.removeElement(cookieHolders, deadCookies.elementAt(
                                index));

                    // The array is replaced only when at least one holder was removed, e.g. 3
                    // holders with 1 expired leaves a 2-element array under the same context.
                    if ( !deadCookies.isEmpty() )
                        contextToCookieHolders.put(context, cookieHolders);
                }
            }

            // remove the dead contexts

            for ( int index = deadContexts.size() - 1; index >= 0; index-- )
                contextToCookieHolders.remove(deadContexts.elementAt(index));
        }
    }
}
