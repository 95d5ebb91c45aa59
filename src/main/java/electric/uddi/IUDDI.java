/*
 * Declares every operation a UDDI client can make against a registry, grouped by entity.
 * Businesses, services and tModels each have find, get, save and delete; bindings have find, get,
 * save and delete too, but their find returns full Bindings. The interface then covers
 * authorization, the publisher's registered entries and publisher assertions. The find methods
 * take a Qualifier for matching and sorting and mostly return summary lists. The get and save
 * methods return full entities, one at a time or as lists.
 */
package electric.uddi;

/**
 * The whole UDDI API as seen by a client: inquiry, publishing and publisher assertions. Unlike
 * IInquire and IPublish, the methods take no version argument and publishing calls take no
 * Authorization; the implementation supplies both.
 */
public interface IUDDI
	{
	BusinessInfos findBusinesses( String name, Qualifier qualifier ) throws UDDIException;

	/**
	 * Names and tModel keys are both String arrays, so these two searches need their own method
	 * names instead of being overloads of findBusinesses.
	 */
	BusinessInfos findBusinessesByNames( String[] names, Qualifier qualifier ) throws UDDIException;

	BusinessInfos findBusinesses( Identifier[] identifiers, Qualifier qualifier ) throws UDDIException;

	BusinessInfos findBusinesses( Category[] categories, Qualifier qualifier ) throws UDDIException;

	BusinessInfos findBusinessesByTModelKeys( String[] tModelKeys, Qualifier qualifier ) throws UDDIException;

	BusinessInfos findBusinesses( DiscoveryURL[] urls, Qualifier qualifier ) throws UDDIException;

	Businesses getBusinesses( String[] businessKeys ) throws UDDIException;

	Business getBusiness( String businessKey ) throws UDDIException;

	/**
	 * The Extended forms match UDDI's get_businessDetailExt, returning the same entities as
	 * getBusinesses and getBusiness in extended form.
	 */
	Businesses getBusinessesExtended( String[] businessKeys ) throws UDDIException;

	Business getBusinessExtended( String businessKey ) throws UDDIException;

	/**
	 * Saving returns the entities as the registry stored them, which is where a caller reads keys
	 * the registry newly assigned.
	 */
	Businesses saveBusinesses( Business[] businesses ) throws UDDIException;

	Business saveBusiness( Business business ) throws UDDIException;

	/**
	 * These overloads take businesses already in XML text form instead of Business objects.
	 */
	Businesses saveBusinesses( String[] xml ) throws UDDIException;

	Business saveBusiness( String xml ) throws UDDIException;

	void deleteBusinesses( String[] businessKeys ) throws UDDIException;

	void deleteBusiness( String businessKey ) throws UDDIException;

	/**
	 * Related businesses are looked up from one business key, narrowed by an Identifier.
	 */
	RelatedBusinessInfos findRelatedBusinesses( String businessKey, Identifier identifier, Qualifier qualifier ) throws UDDIException;

	/**
	 * The businessKey confines a service search to one business's services.
	 */
	ServiceInfos findServices( String businessKey, String name, Qualifier qualifier ) throws UDDIException;

	ServiceInfos findServicesByNames( String businessKey, String[] names, Qualifier qualifier ) throws UDDIException;

	ServiceInfos findServices( String businessKey, Category[] categories, Qualifier qualifier ) throws UDDIException;

	ServiceInfos findServicesByTModelKeys( String businessKey, String[] tModelKeys, Qualifier qualifier ) throws UDDIException;

	Services getServices( String[] serviceKeys ) throws UDDIException;

	Service getService( String serviceKey ) throws UDDIException;

	Services saveServices( Service[] services ) throws UDDIException;

	Service saveService( Service service ) throws UDDIException;

	void deleteServices( String[] serviceKeys ) throws UDDIException;

	void deleteService( String serviceKey ) throws UDDIException;

	/**
	 * A binding search takes the parent service key and tModel keys, and it returns full Bindings
	 * rather than summaries.
	 */
	Bindings findBindings( String serviceKey, String[] tModelKeys, Qualifier qualifier ) throws UDDIException;

	Bindings getBindings( String[] bindingKeys ) throws UDDIException;

	Binding getBinding( String bindingKey ) throws UDDIException;

	Bindings saveBindings( Binding[] bindings ) throws UDDIException;

	Binding saveBinding( Binding binding ) throws UDDIException;

	void deleteBindings( String[] bindingKeys ) throws UDDIException;

	void deleteBinding( String bindingKey ) throws UDDIException;

	TModelInfos findTModels( String name, Qualifier qualifier ) throws UDDIException;

	TModelInfos findTModels( Identifier[] identifiers, Qualifier qualifier ) throws UDDIException;

	TModelInfos findTModels( Category[] categories, Qualifier qualifier ) throws UDDIException;

	TModels getTModels( String[] tModelKeys ) throws UDDIException;

	TModel getTModel( String modelKey ) throws UDDIException;

	TModels saveTModels( TModel[] tModels ) throws UDDIException;

	TModel saveTModel( TModel tModel ) throws UDDIException;

	TModels saveTModels( String[] xml ) throws UDDIException;

	TModel saveTModel( String xml ) throws UDDIException;

	void deleteTModels( String[] tModelKeys ) throws UDDIException;

	void deleteTModel( String tModelKey ) throws UDDIException;

	/**
	 * The only call that takes credentials; discardAuthorization takes none and ends the
	 * authorization the implementation supplies.
	 */
	Authorization getAuthorization( String user, String password ) throws UDDIException;

	void discardAuthorization() throws UDDIException;

	Registered getRegistered() throws UDDIException;

	/**
	 * The assertion calls work on the publisher's own assertions; setAssertions replaces the whole
	 * set and returns the resulting list.
	 */
	void addAssertions( Assertion[] assertions ) throws UDDIException;

	void deleteAssertions( Assertion[] assertions ) throws UDDIException;

	Assertion[] getAssertions() throws UDDIException;

	Assertion[] setAssertions( Assertion[] assertions ) throws UDDIException;

	/**
	 * completionStatus selects which assertions the report covers.
	 */
	AssertionStatus[] getAssertionStatusReport( String completionStatus ) throws UDDIException;
	}
