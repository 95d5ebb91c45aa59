/*
 * Exception for activation failures that carries an ICodec error code and picks its default
 * message from that code.
 */
package electric.util.license;

/**
 * thrown when activation information is missing, invalid or expired.
 * the exception code is one of the ICodec error codes.
 */

public class LicensingException extends Exception
{
	/**
	 * Stays INVALIDCODE when the exception is built from a message alone.
	 */
	private int code = ICodec.INVALIDCODE;

	public LicensingException( String message )
	{
		super( message );
	}

	/**
	 * creates an exception for an ICodec error code: INVALIDCODE (0) or EXPIRED (1)
	 */
	public LicensingException( int code )
	{
		super( code == ICodec.EXPIRED ? "activation expired" : "invalid activation information" );
		this.code = code;
	}

	public int getExceptionCode()
	{
		return code;
	}
}
