package electric.net.soap;

/**********************************************************************
* Interface used to define how a specific soapAction value will be
* set in a sendSOAPHeader.
* <p>
*/


public interface ISOAPAction
{


  /*****************************************************************************
  * Returns a literal value for http header field soapAction given the specifed
  * soap operation.
  */
  public String getSOAPAction( SOAPOperation soapOperation );

}  // end interface
