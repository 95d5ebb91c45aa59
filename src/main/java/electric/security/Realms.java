/*
 * A static Hashtable keyed by each realm's own getName, shared by the whole process.
 */
package electric.security;

import java.util.Hashtable;

/**
 * the Realms hold the realms known to this process, by name
 */
public final class Realms
{
    private static final Hashtable nameToRealm = new Hashtable();

    /**
     * adds the realm under its name, replacing any realm of that name
     */
    public static void addRealm( IRealm realm )
    {
        // The name is read once, when the realm is added, so the realm stays filed under that
        // name; a realm with a null name throws NullPointerException.
        nameToRealm.put( realm.getName(), realm );
    }

    /**
     * returns the realm with the name, or null if there is none
     */
    public static IRealm getRealm( String name )
    {
        return (IRealm) nameToRealm.get( name );
    }
}
