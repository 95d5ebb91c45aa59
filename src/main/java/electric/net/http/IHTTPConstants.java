package electric.net.http;

import electric.platform.Platform;
import electric.util.log.Log;

import java.util.StringTokenizer;

/**
 * Constants shared by the HTTP client, server and handlers.
 */
public interface IHTTPConstants
{
	/**
	 * log category of HTTP traffic
	 */
	long HTTP_EVENT = Log.getCode( "HTTP" );

	/**
	 * sent in Server and User-Agent headers: the first word of the product name, a slash, and
	 * the major and minor version
	 */
	String SERVER_TYPE = new StringTokenizer( Platform.getPlatform().getProduct() ).nextToken() + "/" +
		Platform.getPlatform().getMajorVersion() + "." + Platform.getPlatform().getMinorVersion();

	/**
	 * interim response that asks a client which sent "Expect: 100-continue" for the body
	 */
	byte[] CONTINUATION_STATUS = "HTTP/1.1 100 Continue\r\n\r\n".getBytes();
}
