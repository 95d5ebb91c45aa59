/*
 * Pairs a BusinessInfo array with a truncated flag. The no-argument constructor shares one static
 * empty array, so list starts non-null.
 */
package electric.uddi;

import java.util.Arrays;

public final class BusinessInfos
	{
	public BusinessInfo list[];
	public boolean truncated;

	public BusinessInfos()
		{
		list = EMPTY;
		}

	public BusinessInfos( BusinessInfo v[], boolean truncated )
		{
		list = v;
		this.truncated = truncated;
		}

	@Override
	public boolean equals( Object o )
		{
		if( o instanceof BusinessInfos == false )
			return false;
		BusinessInfos infos = (BusinessInfos)o;
		// Equality compares only the arrays, element by element. Results that differ only in
		// truncated count as equal.
		return Arrays.equals( list, infos.list );
		}

	public boolean isTruncated()
		{
		return truncated;
		}

	private final static BusinessInfo EMPTY[] = new BusinessInfo[0];
	}
