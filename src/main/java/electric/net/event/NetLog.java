/*
 * Keeps a static Hashtable from host XURL to the latest NetEvent. Lookups reduce an endpoint to
 * its host XURL, so every path on one host shares a single entry. The same table is handed to a
 * NetEventReaper task when the class loads.
 */
package electric.net.event;

import electric.util.XURL;
import electric.util.thread.Scheduler;

import java.util.Hashtable;

/**
 * Records the latest network failure for each host, so that calls to a host known to be down
 * can fail fast. Events expire through a NetEventReaper on the shared scheduler.
 */
public final class NetLog
{
	private static final Hashtable hostToEvent = new Hashtable();

	static
	{
		Scheduler.getShared().addTask( "net event reaper", new NetEventReaper( hostToEvent ) );
	}


	/**
	 * returns the event logged for the host of the endpoint, or null if none
	 */
	public static NetEvent getEvent( XURL endpoint )
	{
		return (NetEvent) hostToEvent.get( endpoint.getHostXURL() );
	}

	/**
	 * logs the event for its host, replacing any earlier one
	 */
	public static void addEvent( NetEvent event )
	{
		hostToEvent.put( event.getHost(), event );
	}

	/**
	 * removes the event, unless a later event has replaced it
	 */
	public static void removeEvent( NetEvent event )
	{
		synchronized ( hostToEvent )
		{
			// Hashtable methods lock the table itself, so this block makes the identity check and
			// the removal atomic against addEvent; a newer event put in concurrently is left in
			// place.
			if ( hostToEvent.get( event.getHost() ) == event )
				hostToEvent.remove( event.getHost() );
		}
	}
}
