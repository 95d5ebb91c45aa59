package electric.util.license;

import electric.util.thread.SharedLock;
import electric.xml.Document;
import electric.xml.Parent;
import electric.xml.XPath;

import java.io.File;
import java.io.IOException;

/**
 * this class deals with product licensing
 */

public final class License
{
	/**
	 * this routine tries to activate the product based on entries in the license file
     *
     * it searches the license file for the product's activationcode. If the file
     * is missing or activation is unsuccessful, the user is asked to enter the
     * activation information
     *
     * if activation successful it returns an activationinfo object
	 */

    public static ActivationInfo checkLicense( ICodec codec, String productName, int productId ) throws Exception
    {
        // The file lives in electric.home, or in the user's home directory when that property is
        // unset.
        File          file = getLicenseFile();
        
        // check if license file exists
        
        if ( ! file.exists() )
        {
            // is not exist need to run gui
            return License.getFromGUI( ICodec.INVALIDCODE, codec, productName, productId );
        }
        
        Document document = null;

        // Any failure while reading or validating, including a missing product entry, opens the
        // window. The expired header is used only when the codec reported EXPIRED.
        try
        {
            document = new Document( file );

			// Spaces become hyphens so the name can be used as an element name. For example, "My
			// Product" is read from My-Product. saveActivationInfo applies the same mapping.
			productName = productName.replace( ' ', '-' );
            String activationCode = document.getRoot().getElement( new XPath( productName + "/ActivationCode" )).getTrimTextString();
			String userId    = document.getRoot().getElement( new XPath( productName + "/UserId" )).getTrimTextString();
            
	        return codec.validate( activationCode, userId, productId );
        }
        catch ( Exception e )
        {
            // need to run gui to allow user to enter information
        	if ( e instanceof LicensingException )
            	return License.getFromGUI( ((LicensingException)e).getExceptionCode(), codec, productName, productId );
            else	
            	return License.getFromGUI( ICodec.INVALIDCODE, codec, productName, productId );
        }
    }
    
	/**
	 * launches the gui enabling the user to enter registration(activation) info
	 */
	
	private static ActivationInfo getFromGUI( int mode,
											  ICodec codec, String productName, int productId ) throws LicensingException
	{
	    try
	    {
		    // The window records its outcome as properties on the lock it shares with this call:
		    // CLOSED on cancel, or CODEACCEPTED holding the validated info.
		    SharedLock lock = SharedLock.obtain( new LicenseWindow( mode, codec, productId ));
			
            // check if window closed by user - abort in this case
            if ( lock.getProperty( LicenseWindow.CLOSED ) != null  )
            	throw new LicensingException( "missing registration information" );
			else if ( lock.getProperty( LicenseWindow.CODEACCEPTED ) != null )
            {
            	// store in special file
				ActivationInfo info = (ActivationInfo)lock.getProperty( LicenseWindow.CODEACCEPTED );
                saveActivationInfo( info.getUserId(), info.getActivationCode(), productName );
                return info;
            }
            
            // Reached when neither outcome was recorded; the caller then gets null rather than an
            // exception.
            return null;
        }
        catch ( LicensingException e )
        {
        	// Rethrown unchanged so its exception code survives; any other failure is wrapped,
        	// keeping only its text.
        	throw e;
        }
		catch ( Exception e )
        {
        	throw new LicensingException( e.toString() );
        }
	}
	
    /**
     * save activation information in file
     */
    
    public static void saveActivationInfo( String userId, String activationCode, String productName ) throws IOException
    {
        File file = getLicenseFile();
		Document document = null;
        
		// load the existing license file, or start a new document if it can't be read
		try
		{
			// A missing or unreadable file starts a fresh document, so any entries it held are not
			// carried over.
			document = new Document( file );
		}
		catch ( Exception e )
		{
			document = new Document();
		}
		
		// delete existing file
		file.delete();
		
		Parent parent = document.getRoot();
		
		// A fresh document has no root, so one named ActivationInfo is created.
		if ( parent == null )
			parent = document.setRoot( "ActivationInfo" );

		productName = productName.replace( ' ', '-' );
		
		Parent product = parent.getElement( productName );
		
		// Other products' entries are kept; only this product's element is reused or added.
		if ( product == null )
			product = parent.addElement( productName );	
		
        product.setElement( "ActivationCode" ).setText( activationCode );
        product.setElement( "UserId" ).setText( userId );
		
        try
        {
            document.write( file );
        }
        catch ( IOException e )
        {
            // The detail of the underlying IOException is not kept.
            throw new IOException( "unable to save licensing information in file" );
        }
    }

    
    /**
     * returns the file used to store licensing information
     */

    public static File getLicenseFile()
    {
		String dirName = electric.util.Context.getSystemProperty( "electric.home", System.getProperty( "user.home" ));
		return new File( dirName, "license.xml" );
	}
}
