package electric.session;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class will remove all expired sessions.
 */

final public class SessionReaper implements Runnable
{

  /**
   * This is the shared id-to-session table. Hashtable methods lock this same object, so other
   * writers wait while the scan below runs.
   */
  private Hashtable idToSession;

  public SessionReaper( Hashtable idToSession )
  {
    this.idToSession = idToSession;
  }

  /**
   * Scan the sessions and invalidate all which have expired.
   */
  
  public void run()
  {
    // empty?
    if (idToSession.isEmpty())
    {
      return;
    }

    // gather expired sessions
    Vector toBeRemoved = new Vector();

    // Ids are only collected while the lock is held. Invalidation happens afterwards, so the table
    // is never changed during the enumeration.
    synchronized (idToSession)
    {
      for ( Enumeration ids = idToSession.keys(); ids.hasMoreElements(); )
      {
        String id = (String)ids.nextElement();

        // get the associated session 
        ISession session = (ISession)idToSession.get( id );

        // is it expired?
        if (session.expired())
        {
          toBeRemoved.addElement( id );
        }
      }
    }

    // remove expired sessions
    for ( Enumeration ids = toBeRemoved.elements(); ids.hasMoreElements(); )
    {
      // The session may have been removed since the scan, so a null lookup is skipped.
      ISession session = (ISession)idToSession.get( ids.nextElement() );

      if (session != null)
      {
        // A failure from one session is swallowed so the remaining sessions are still invalidated.
        try
        {
          session.invalidate();
        }
        catch (Exception other)
        {
        }
      }
    }
  }

}
