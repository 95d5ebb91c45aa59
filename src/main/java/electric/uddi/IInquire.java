package electric.uddi;

/**
 * This interface is the main handle to UDDI. It exposes methods that are used to
 * query UDDI. This includes finding businesses, services and bindings and getting
 * the details for a given set of keys.
 */
public interface IInquire
	{
	/**
	 * The find methods return summary info lists. The get methods return full records for given
	 * keys. Every method takes the UDDI version as a String.
	 */
	BusinessInfos findBusinesses( String name, Qualifier qualifier, String version ) throws UDDIException;

	/**
	 * Given its own name because its String[] parameter would clash with
	 * findBusinessesByTModelKeys as an overload.
	 */
	BusinessInfos findBusinessesByNames( String names[], Qualifier qualifier, String version ) throws UDDIException;

	BusinessInfos findBusinesses( Identifier ids[], Qualifier qualifier, String version ) throws UDDIException;

	BusinessInfos findBusinesses( Category categories[], Qualifier qualifier, String version ) throws UDDIException;

	BusinessInfos findBusinessesByTModelKeys( String tModelKeys[], Qualifier qualifier, String version ) throws UDDIException;

	BusinessInfos findBusinesses( DiscoveryURL urls[], Qualifier qualifier, String version ) throws UDDIException;

	Businesses getBusinesses( String businessKeys[], String version ) throws UDDIException;

	/**
	 * Same arguments as getBusinesses, but calls the extended lookup.
	 */
	Businesses getBusinessesExtended( String businessKeys[], String version ) throws UDDIException;

	/**
	 * The relation qualifier and the keyedReference, typed as Identifier, narrow the businesses
	 * related to businessKey.
	 */
	RelatedBusinessInfos findRelatedBusinesses( String businessKey, Identifier keyedReference, Qualifier relation, String version ) throws UDDIException;

	/**
	 * The service searches are scoped by businessKey.
	 */
	ServiceInfos findServices( String businessKey, String name, Qualifier qualifier, String version ) throws UDDIException;

	ServiceInfos findServicesByNames( String businessKey, String names[], Qualifier qualifier, String version ) throws UDDIException;

	ServiceInfos findServices( String businessKey, Category categories[], Qualifier qualifier, String version ) throws UDDIException;

	ServiceInfos findServicesByTModelKeys( String businessKey, String tModelKeys[], Qualifier qualifier, String version ) throws UDDIException;

	Services getServices( String serviceKeys[], String version ) throws UDDIException;

	/**
	 * The bindings searched belong to the given serviceKey and are matched against tModelKeys.
	 */
	Bindings findBindings( String serviceKey, String tModelKeys[], Qualifier qualifier, String version ) throws UDDIException;

	Bindings getBindings( String bindingKeys[], String version ) throws UDDIException;

	TModelInfos findTModels( String name, Qualifier qualifier, String version ) throws UDDIException;

	TModelInfos findTModels( Identifier ids[], Qualifier qualifier, String version ) throws UDDIException;

	TModelInfos findTModels( Category categories[], Qualifier qualifier, String version ) throws UDDIException;

	TModels getTModels( String tModelKeys[], String version ) throws UDDIException;
	}
