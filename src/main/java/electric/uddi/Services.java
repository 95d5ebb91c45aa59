package electric.uddi;

/**
 * Result list of services.
 */
public final class Services
	{
	public Service list[];

	public Services( Service v[] )
		{
		list = v;
		}
	}
