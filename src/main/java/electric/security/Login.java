/*
 * A static, process-wide map from realm name to a two-element {user, password} array; a later call
 * for the same realm replaces the earlier pair.
 */
package electric.security;

import java.util.Hashtable;

/**
 * Login holds the user name and password that a client sends to each realm.
 */
public final class Login
{
    private static final Hashtable realmToCredentials = new Hashtable();

    /**
     * sets the user and password to send when the realm asks for them
     */
    public static void setCredentials( String realm, String user, String password )
    {
        // Hashtable rejects null keys, so a null realm throws NullPointerException, while a null
        // user or password is stored inside the array.
        realmToCredentials.put( realm, new String[]{ user, password } );
    }

    /**
     * returns { user, password } for the realm, or null if none were set
     */
    public static String[] getCredentials( String realm )
    {
        return (String[]) realmToCredentials.get( realm );
    }
}
