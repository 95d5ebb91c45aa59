package electric.util.license;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * this class encapsulates information asociated with a client's activated
 * product.  It includes an expires date and activation code for the
 * product and a user id.
 */

public final class ActivationInfo
{
	private String userId;
	private String activationCode;
	private String expDate;
	/**
	 * Extra named values attached to the activation, keyed by name.
	 */
	private Hashtable properties;

	public ActivationInfo( String expirationDate, String activationCode, String userId )
	{
		expDate        = expirationDate;
		this.activationCode = activationCode;
		this.userId    = userId;
		// Starts empty. Because this is a Hashtable, setProperty rejects a null name or a null
		// value.
		properties     = new Hashtable();
	}

    public void setProperty( String name, Object obj )
    {
        properties.put( name, obj );
    }
	
	public Object getProperty( String key )
	{
		return properties.get( key );
	}
	
	public Enumeration getPropertyNames()
	{
		// Enumerates the names in no defined order.
		return properties.keys();
	}
	
	/**
	 * returns the expiry date of this license
	 */
	public String getExpDate()
	{
		return expDate;
	}
	
	/**
	 * gets the activation code
	 */
	public String getActivationCode()
	{
		return activationCode;
	}
	
	/**
	 * gets the userId
	 */
	public String getUserId()
	{
		return userId;
	}
}
