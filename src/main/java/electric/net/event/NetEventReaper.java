/*
 * Removes network-log events more than five minutes old, working as a Runnable over the shared
 * host-to-event table.
 */
package electric.net.event;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NetEventReaper implements Runnable
{
	// 5 minutes
	private static final long EXPIRY_PERIOD	= 1000 * 60 * 5;

	private Hashtable hostToEvent;
	

	public NetEventReaper( Hashtable hostToEvent )
	{
		this.hostToEvent = hostToEvent;
	}
	
	
	/** removes events older than the expiry period from the network log */
	public void run()
	{
		long    now		 = System.currentTimeMillis();

		Vector  toRemove = new Vector();
		synchronized ( hostToEvent )
		{
			Enumeration events = hostToEvent.elements();
			while ( events.hasMoreElements() )
			{
				NetEvent netEvent = (NetEvent) events.nextElement();
				// Because reoccurred resets an event's time, an event that repeats within five
				// minutes is kept.
				if ( now - netEvent.getTime() > EXPIRY_PERIOD )
				{
					toRemove.addElement( netEvent );
				}
			}			
		}		
		
		// Removal runs after the lock is released, so the enumeration above never sees entries
		// vanish part-way through.
		Enumeration expired = toRemove.elements();
		while ( expired.hasMoreElements() )
		{
			NetEvent netEvent = (NetEvent) expired.nextElement();
			NetLog.removeEvent( netEvent );
		}				

	}
}
