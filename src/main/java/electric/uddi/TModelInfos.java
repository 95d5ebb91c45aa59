package electric.uddi;

import java.util.Arrays;

/**
 * A list of tModel summaries, as returned by a tModel search.
 */
public final class TModelInfos
	{
	public TModelInfo list[];
	public boolean truncated;

	/**
	 * Every instance made here shares one static empty array, so list is never null.
	 */
	public TModelInfos()
		{
		list = EMPTY;
		}

	public TModelInfos( TModelInfo v[], boolean truncated )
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
		if( o instanceof TModelInfos == false )
			return false;
		TModelInfos infos = (TModelInfos)o;
		return Arrays.equals( list, infos.list );
		}

	public boolean isTruncated()
		{
		return truncated;
		}

	private final static TModelInfo EMPTY[] = new TModelInfo[0];
	}
