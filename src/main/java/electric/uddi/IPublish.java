/*
 * Declares publishing operations that change registry content: save and delete for businesses,
 * services, bindings and models, plus adding, deleting, listing and replacing assertions. Every
 * method takes a version string. Every one but getAuthorization also takes an Authorization, which
 * getAuthorization returns from a user id and password. Save methods return the resulting
 * collections and delete methods return nothing. Every method reports failure by throwing
 * UDDIException.
 */
package electric.uddi;

public interface IPublish
	{
	Businesses saveBusinesses( Business businesses[], Authorization authorization, String version ) throws UDDIException;

	Businesses saveBusinesses( String businesses[], Authorization authorization, String version ) throws UDDIException;

	void deleteBusinesses( String businessKeys[], Authorization authorization, String version ) throws UDDIException;

	Services saveServices( Service services[], Authorization authorization, String version ) throws UDDIException;

	void deleteServices( String serviceKeys[], Authorization authorization, String version ) throws UDDIException;

	Bindings saveBindings( Binding bindings[], Authorization authorization, String version ) throws UDDIException;

	void deleteBindings( String bindingKeys[], Authorization authorization, String version ) throws UDDIException;

	TModels saveTModels( TModel tModels[], Authorization authorization, String version ) throws UDDIException;

	TModels saveTModels( String tModels[], Authorization authorization, String version ) throws UDDIException;

	void deleteTModels( String tModelKeys[], Authorization authorization, String version ) throws UDDIException;

	Authorization getAuthorization( String userId, String password, String version ) throws UDDIException;

	void discardAuthorization( Authorization authorization, String version ) throws UDDIException;

	Registered getRegistered( Authorization authorization, String version ) throws UDDIException;

	void addAssertions( Assertion assertions[], Authorization authorization, String version ) throws UDDIException;

	void deleteAssertions( Assertion assertions[], Authorization authorization, String version ) throws UDDIException;

	Assertion[] getAssertions( Authorization authorization, String version ) throws UDDIException;

	Assertion[] setAssertions( Assertion assertions[], Authorization authorization, String version ) throws UDDIException;

	AssertionStatus[] getAssertionStatusReport( String completionStatus, Authorization authorization, String version ) throws UDDIException;
	}
