package electric.net.channel;

import java.io.IOException;

/**
 * Services the requests that arrive on a channel.
 */
public interface IChannelSink
{
	/**
	 * services one request on the channel. Returning false closes the channel.
	 */
	public boolean service( IChannel channel ) throws IOException;
}
