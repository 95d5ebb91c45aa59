/*
 * Holds a channel together with the time value recorded when it was cached; both fields are
 * package-visible and can be changed.
 */
package electric.net.channel;

final class CachedChannel
{
	IChannel channel;
	long			 cachedTime;
	
	
	public CachedChannel( IChannel channel, long cachedTime )
	{
		this.channel    = channel;
		this.cachedTime = cachedTime;
	}
	
	public String toString()
	{
		return "CachedChannel( "+channel+", "+cachedTime+" )";
	}

}
