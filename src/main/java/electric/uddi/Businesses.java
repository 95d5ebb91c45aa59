package electric.uddi;

/**
 * Result list of businesses. This constructor leaves truncated false.
 */
public final class Businesses
	{
	public Business list[];
	public boolean truncated;

	public Businesses( Business v[] )
		{
		list = v;
		}
	}
