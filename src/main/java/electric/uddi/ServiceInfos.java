/*
 * Holds a service search result and whether the registry cut the list short.
 */
package electric.uddi;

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
	}
