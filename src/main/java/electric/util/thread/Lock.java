package electric.util.thread;

import java.util.Hashtable;

/**
 * Serializes work per key: a key has at most one registered Lock at a time, and callers wanting
 * that key block in obtain until the holder calls release.
 */
public class Lock
{
    private static final Hashtable keyToLock = new Hashtable();
    private Object key;

    /**
     * Returns the Lock for key, blocking while another caller holds it. An interrupt during the
     * wait is swallowed and the loop retries.
     */
    public static Lock obtain( Object key )
    {    
        Lock lock = null;
        
        while ( true )
        {
            synchronized( keyToLock )
            {
                lock = (Lock)keyToLock.get( key );
            
                if ( lock == null )
                {
                    lock = new Lock( key );
                    keyToLock.put( key, lock );
                    return lock;
                }
            }
            
            synchronized( lock )
            {
                try
                {
                    // Waits only while the lock is still registered, so a release just before this
                    // is not missed; release removes it under this same monitor.
                    if ( keyToLock.get( key ) == lock )
                        lock.wait();
                    
                    // Only the waiter that registers the lock takes it; the others go round again.
                    synchronized( keyToLock )
                    {
                        if ( keyToLock.containsKey( key ) == false )
                        {    
                            keyToLock.put( key, lock );
                            return lock;
                        }
                    }
                }
                catch ( InterruptedException e )
                {}
            }        
        }
    }
    
    private Lock( Object key )
    {
        this.key = key;
    }
  
    
    /**
     * Removes the key before waking waiters, so a woken waiter can re-register this same Lock.
     */
    public synchronized void release()
    {
        keyToLock.remove( key );
        
        this.notifyAll();
    }
}
