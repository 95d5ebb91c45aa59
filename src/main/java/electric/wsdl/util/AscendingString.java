/*
 * Orders strings ascending by String.compareTo, wherever an IComparator is expected.
 */
package electric.wsdl.util;

import electric.util.IComparator;

/**
 * Compares two strings for sorting in ascending order.
 */
public final class AscendingString implements IComparator
{
	public int compare( Object first, Object second )
	{
		return ((String)first).compareTo( (String)second );
	}
}
