/*
 * Represents a connection as a pair of byte streams plus the XURLs of both ends; ChannelPool keys
 * reuse by XURL and calls close when it evicts a channel.
 */
package electric.net.channel;

import electric.util.XURL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way connection between a local and a remote endpoint.
 */
public interface IChannel
{
	public InputStream getInputStream() throws IOException;

	public OutputStream getOutputStream() throws IOException;

	public XURL getLocalXURL();

	public XURL getRemoteXURL();

	/**
	 * closes the connection
	 */
	public void close() throws IOException;
}
