/*
 * Checked exception for malformed or unresolvable WSDL. The two-argument constructor appends the
 * cause's message after a space instead of storing the cause.
 */
package electric.wsdl;

public class WSDLException extends Exception
{   
    public WSDLException( String message )
    {
        super( message );
    }
    
    
    public WSDLException( String message, Throwable t )
    {
        // If the cause has no message, the text ends in "null".
        super( message + ' ' + t.getMessage() );
    }
}
