/*
 * Invalidates every HTTPSession in a shared id-to-session table whose expired() reports true.
 */
package electric.net.http;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class SessionReaper implements Runnable
{
    Hashtable idToSession;
    
    SessionReaper( Hashtable idToSession )
    {
        this.idToSession = idToSession;
    }
    
    public void run()
    {
        if ( idToSession.isEmpty() )
            return;
            
        // to avoid concurrent modifications, reap ids then reap sessions
        Vector ids = new Vector();
        // Ids are only collected while the keys are enumerated under the lock, and invalidation
        // happens afterwards, outside it.
        synchronized ( idToSession )
        {
            Enumeration e = idToSession.keys();
            while ( e.hasMoreElements() )
            {
                String id = (String) e.nextElement();
                if ( ((HTTPSession)idToSession.get(id)).expired() )
                    ids.addElement( id );
            }
        }
        
        Enumeration e = ids.elements();
        while ( e.hasMoreElements() )
        {
            HTTPSession session = (HTTPSession) idToSession.get(e.nextElement());
            // A session may already be gone by now, and any exception from invalidate is dropped
            // so the remaining sessions are still reaped.
            if ( session != null )
                try { session.invalidate(); } catch ( Exception ex ) {}
        }
    }
}
