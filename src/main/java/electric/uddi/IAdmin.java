/*
 * Declares fetching, saving and deleting a User, each throwing UDDIException.
 */
package electric.uddi;

public interface IAdmin
	{
	User getUser( String authInfo ) throws UDDIException;

	User saveUser( User user ) throws UDDIException;

	void deleteUser( String authInfo ) throws UDDIException;
	}
