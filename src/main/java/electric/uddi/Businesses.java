/*
 * Wraps an array of Business results; the field is the array as passed.
 */
package electric.uddi;

/**
 * Result list of businesses.
 */
public final class Businesses
	{
	public Business list[];

	public Businesses( Business v[] )
		{
		list = v;
		}
	}
