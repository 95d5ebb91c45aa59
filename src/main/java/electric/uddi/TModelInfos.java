package electric.uddi;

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

	private final static TModelInfo EMPTY[] = new TModelInfo[0];
	}
