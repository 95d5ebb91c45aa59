/*
 * Pairs a Binding array with a truncated flag the constructor leaves false.
 */
package electric.uddi;

public final class Bindings
	{
	public Binding list[];
	public boolean truncated;

	public Bindings( Binding v[] )
		{
		list = v;
		}
	}
