/*
 * Defines one callback that receives a request SOAPMessage and returns the response message,
 * reporting failure as SOAPException.
 */
package electric.net.soap;

public interface ISOAPHandler
{


	/*****************************************************************************
	* Takes SOAP request and generates SOAP response.  By handling the SOAP 
        * messages manually using this interface, the user can do custom 
        * serialization and deserialization of the SOAP messages.
	*/
	public SOAPMessage invoke( SOAPMessage requestMessage )
		throws SOAPException;



}
