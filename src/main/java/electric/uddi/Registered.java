package electric.uddi;

/**
 * A subset of the businesses or tModels registered at an operator
 */
public final class Registered {
	private BusinessInfo[] businessInfos = new BusinessInfo[ 0 ];
	private TModelInfo[] tModelInfos = new TModelInfo[ 0 ];
	
	/**
	 * Both arrays are stored as given, replacing the empty defaults. Getters return these same
	 * arrays.
	 */
	public Registered( BusinessInfo[] businessInfos, TModelInfo[] tModelInfos ){
		this.businessInfos = businessInfos;
		this.tModelInfos = tModelInfos;
	}
	
	public BusinessInfo[] getBusinessInfos(){
		return businessInfos;
	}
	
	public TModelInfo[] getTModelInfos(){
		return tModelInfos;
	}
}
