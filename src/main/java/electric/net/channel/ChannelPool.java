/*
 * Keeps idle channels in a Hashtable of Vectors keyed by XURL, newest at the end of each list, and
 * keeps a running total in size. put appends a channel, first evicting the oldest one when the
 * pool is full. get pops the newest channel for a URL. All public methods are synchronized, so the
 * map, the lists and size always change together.
 */
package electric.net.channel;

import electric.util.XURL;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds open channels for reuse, keyed by the URL they connect to. At most maxSize channels
 * are held in all; when the pool is full the channel cached longest ago is closed.
 */
public final class ChannelPool
{
	private int       maxSize;
	/**
	 * Always equals the total length of all the lists; a list that becomes empty is removed from
	 * the map, so every list held in the map has at least one entry.
	 */
	private int       size;
	private Hashtable urlToChannels = new Hashtable();


	public ChannelPool( int maxSize )
	{
		this.maxSize = maxSize;
	}

	/**
	 * sets the maximum number of cached channels, closing the surplus
	 */
	public synchronized void setMaxCacheSize( int maxSize )
	{
		this.maxSize = maxSize;

		while ( size > maxSize )
			closeOldest();
	}

	/**
	 * removes and returns the most recently cached channel for the url, or null if none
	 */
	public synchronized IChannel get( XURL xurl )
	{
		Vector channels = (Vector) urlToChannels.get( xurl );
		if ( channels == null )
			return null;

		// Last in, first out: the channel put back most recently is the one reused.
		CachedChannel cached = (CachedChannel) channels.lastElement();
		channels.removeElementAt( channels.size() - 1 );
		if ( channels.isEmpty() )
			urlToChannels.remove( xurl );

		size--;
		return cached.channel;
	}

	/**
	 * caches the channel under the url
	 */
	public synchronized void put( XURL xurl, IChannel channel )
	{
		// A limit of zero or less turns caching off, and the channel is closed at once instead.
		if ( maxSize <= 0 )
		{
			close( channel );
			return;
		}

		// Evicting before adding keeps size at or below maxSize. For example, with maxSize 2 and
		// two channels held, a third put closes the oldest and leaves two held.
		if ( size >= maxSize )
			closeOldest();

		Vector channels = (Vector) urlToChannels.get( xurl );
		if ( channels == null )
			urlToChannels.put( xurl, channels = new Vector() );

		channels.addElement( new CachedChannel( channel, System.currentTimeMillis() ) );
		size++;
	}

	private void closeOldest()
	{
		Object oldestKey = null;
		CachedChannel oldest = null;

		// the first entry of each list is the oldest for its url
		for ( Enumeration keys = urlToChannels.keys(); keys.hasMoreElements(); )
		{
			Object key = keys.nextElement();
			CachedChannel cached = (CachedChannel) ((Vector) urlToChannels.get( key )).firstElement();
			if ( oldest == null || cached.cachedTime < oldest.cachedTime )
			{
				oldest = cached;
				oldestKey = key;
			}
		}

		if ( oldest == null )
			return;

		Vector channels = (Vector) urlToChannels.get( oldestKey );
		channels.removeElementAt( 0 );
		if ( channels.isEmpty() )
			urlToChannels.remove( oldestKey );

		size--;
		close( oldest.channel );
	}

	/**
	 * Errors from closing are dropped, so an eviction or a refused put always completes.
	 */
	private static void close( IChannel channel )
	{
		try
		{
			channel.close();
		}
		catch ( Exception ignore )
		{
		}
	}
}
