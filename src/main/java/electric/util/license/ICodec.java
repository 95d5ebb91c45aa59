package electric.util.license;

/**
 * this interface describes methods which validate/decrypt activation codes
 */

public interface ICodec
{
	// error codes
	public static final int INVALIDCODE = 0;
	/**
	 * These codes also index LicenseWindow's header images, so they must stay 0 and 1.
	 */
	public static final int EXPIRED     = 1;

	/**
     * the method decrypts and validates activation codes.
     * It checks whether the userid and activation code for this
     * product is valid. If they are, an activationinfo object is returned
     * otherwise an exception is thrown, describing the specific error.
	 */

	public ActivationInfo validate( String activationCode, String userId, int productId ) throws LicensingException;
	
	/**
     * prints the properties associated with an activationinfo object
	 */
	public void printProperties( ActivationInfo info );
}
