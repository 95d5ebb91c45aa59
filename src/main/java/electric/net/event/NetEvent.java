package electric.net.event;

import electric.util.XURL;

import java.io.IOException;

public class NetEvent
{
	// 60 seconds
	private static final long RETRY_PERIOD = 1000 * 60;
	
	private XURL      endpoint;
	private Exception exception;
	private long	  time;
	private int		  occurrences;
	

	public NetEvent( XURL endpoint, Exception e )
	{
		this.endpoint   = endpoint;
		exception       = e;
		// Starts at creation, but reoccurred() moves it forward, so it marks the latest
		// occurrence.
		time            = System.currentTimeMillis();
		occurrences		= 1;
	}
	
	
	public String toString()
	{
		return "NetEvent( "+endpoint+", "+exception+", @"+time+" )";
	}

	/** 
	 *	returns the endpoint at which the exception occurred
	 */
	public XURL getEndpoint()
	{
		return endpoint;
	}

	
	/** 
	 *	returns the exception which occurred
	 */
	public Exception getException()
	{
		return exception;
	}

	
	/** 
	 *	returns the time the exception occurred, according to System.currentTimeMillis()
	 */
	public long getTime()
	{
		return time;	
	}
	
	
	/** 
	 *	returns the host xurl of the endpoint
	 */
	public XURL getHost()
	{
		return endpoint.getHostXURL();
	}


	/** 
	 *	returns true if we've waited long enough for a pending service to become available
	 */
	public boolean retry()
	{
		// Strictly greater than: exactly 60000 ms after the latest occurrence is not yet a retry.
		return System.currentTimeMillis() - time > RETRY_PERIOD;
	}
	
	
	/** 
	 *	dismiss this event.  Removes this event from the network log
	 */
	public void dismiss()
	{
		NetLog.removeEvent( this );
	}


	/** notifies this exception that the same exception has occurred again */
	public void reoccurred()
	{
		occurrences++;
		// Refreshing the time restarts both the retry wait and the reaper's five minute expiry.
		time = System.currentTimeMillis();
	}
	
	
	/** returns the number of times this exception occurred */
	public int getOccurrences()
	{
		return occurrences;
	}

	
	/** 
	 * rethrows the stored exception if it is an <b>IOException</b> or a
	 * <b>SecurityException</b>; otherwise throws an <b>IOException</b>
	 * describing it.
	 */
	public void rethrow() throws SecurityException, IOException
	{
		if ( exception instanceof IOException )
			throw (IOException) exception;
			
		if ( exception instanceof SecurityException )
			throw (SecurityException) exception;
		
		// Other exception types are wrapped only as text, so their type and stack trace are lost.
		throw new IOException( "rethrowing "+exception );
	}
}
