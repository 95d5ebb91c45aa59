/*
 * Hands out one lock object per key through a map that holds its keys weakly, and lets one caller
 * hold each lock at a time. obtain blocks until the holder calls release, and the properties map
 * passes with the lock from one holder to the next.
 */
package electric.util.thread;

import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Like Lock, serializes work per key, and also carries properties that one holder leaves for the
 * next. A key keeps its SharedLock, and so its properties, after release for as long as the key
 * itself is in use.
 */
public class SharedLock
{
    private static final Map keyToLock = new WeakHashMap();
    private boolean held;
    private Hashtable properties = new Hashtable();

    /**
     * Returns the SharedLock for key, blocking while another caller holds it. An interrupt during
     * the wait is swallowed and the wait goes on.
     */
    public static SharedLock obtain( Object key )
    {
        SharedLock lock = null;

        // The map lock is held only for the lookup. Waiting happens on the lock's own monitor, so
        // a busy key does not block obtain for other keys.
        synchronized( keyToLock )
        {
            lock = (SharedLock)keyToLock.get( key );

            if ( lock == null )
            {
                lock = new SharedLock();
                keyToLock.put( key, lock );
            }
        }

        synchronized( lock )
        {
            // This is a loop and not an if because notifyAll wakes every waiter and only the first
            // to re-enter finds held false.
            while ( lock.held )
            {
                try
                {
                    lock.wait();
                }
                catch ( InterruptedException e )
                {}
            }

            lock.held = true;
            return lock;
        }
    }

    private SharedLock()
    {
    }

    public synchronized void release()
    {
        held = false;

        this.notifyAll();
    }

    public Object getProperty( String name )
    {
        return properties.get( name );
    }

    public void setProperty( String name, Object value )
    {
        properties.put( name, value );
    }
}
