/*
 * A SOAP port reads its endpoint from the location attribute of its address child and writes that
 * address back out when producing WSDL.
 */
package electric.net.soap;

import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

public final class SOAPPort extends Port 
{
  public SOAPPort( Service service, Element wsdl ) throws SchemaException, WSDLException
  {
    super( service, wsdl );

    Element address = wsdl.getElement( "address" );
    // A missing address element or location attribute raises a WSDLException.
    if ( address == null )
      throw new WSDLException( "SOAP <port> is missing address attribute" );

    String location = address.getAttributeValue( "location" );
    if ( location == null )
      throw new WSDLException( "SOAP <port> is missing location attribute" );
    
    try
    {
      // Any failure setting the endpoint is rethrown as a WSDLException carrying its text.
      setEndpoint( location );
    }
    catch ( Exception e )
    {
      throw new WSDLException( e.toString() );
    }
  }

  public SOAPPort( Service service, Binding binding, String name, XURL endpoint )
  {
    super( service, binding, name, endpoint );
  }
  
  public Element writeWSDL( Element parent )
  {
    Element result = super.writeWSDL( parent );
    // The soap address is added to the element the superclass returns.
    result.addElement( "soap", "address" ).setAttribute( "location", endpoint.toString() );
    return result;
  }
}
