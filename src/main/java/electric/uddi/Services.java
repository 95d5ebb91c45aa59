package electric.uddi;

/**
 * Result list of services. This constructor leaves truncated false.
 */
public final class Services
	{
	public Service list[];
	public boolean truncated;

	public Services( Service v[] )
		{
		list = v;
		}
	}
