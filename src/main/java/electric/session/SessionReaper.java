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
      for ( Enumeration es = idToSession.keys(); es.hasMoreElements(); )
      {
        String id = (String)es.nextElement();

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
    for ( Enumeration ths = toBeRemoved.elements(); ths.hasMoreElements(); )
    {
      // The session may have been removed since the scan, so a null lookup is skipped.
      ISession session = (ISession)idToSession.get( ths.nextElement() );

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
