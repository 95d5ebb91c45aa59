package electric.uddi;

import java.util.Arrays;

/**
 * A list of service summaries, as returned by a service search.
 */
public final class ServiceInfos
	{
	public ServiceInfo list[];
	public boolean truncated;

	public ServiceInfos( ServiceInfo v[], boolean truncated )
		{
		list = v;
		this.truncated = truncated;
		}

	/**
	 * Equality compares only the list contents. The truncated flag is ignored.
	 */
	@Override
	public boolean equals( Object o )
		{
		if( o instanceof ServiceInfos == false )
			return false;
		ServiceInfos infos = (ServiceInfos)o;
		return Arrays.equals( list, infos.list );
		}

	public boolean isTruncated()
		{
		return truncated;
		}
	}
