package electric.net.soap;

/**********************************************************************
* An interceptor can be used to process a SOAP request/response.
*/


public interface ISOAPInterceptor
{


  /*****************************************************************************
  * Receives a SOAP message after it has been sent or received
  */
  public void intercept( SOAPMessage soapMessage );

}  // end interface
