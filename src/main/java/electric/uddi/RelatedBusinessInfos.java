package electric.uddi;

/**
 * a list of business information and details about relationships with the businesses
 */
public final class RelatedBusinessInfos {
	/**
	 * A zero-length array, so sharing it across every empty result cannot leak changes between
	 * them.
	 */
	private static final RelatedBusinessInfo[] EMPTY = new RelatedBusinessInfo[0];
	
	public RelatedBusinessInfo[] list;

	/**
	 * set to true when more matches exist than were reported in the result set
	 */
	public boolean truncated;	

	public RelatedBusinessInfos(){
		this.list = EMPTY;
	}
	
	/**
	 * The list is stored as given. truncated means the registry held more matches than list
	 * contains.
	 */
	public RelatedBusinessInfos( RelatedBusinessInfo[] list, boolean truncated ){
		this.list = list;
		this.truncated = truncated;
	}

	public boolean isTruncated(){
		return truncated;
	}
}
