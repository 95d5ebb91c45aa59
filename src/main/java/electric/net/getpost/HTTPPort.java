/*
 * Represents an HTTP port in a WSDL service. It is either parsed from a port element, whose
 * address child gives the endpoint location, or built from a binding and an endpoint URL.
 * writeWSDL adds an http address element that carries the endpoint.
 */
package electric.net.getpost;

import electric.util.XURL;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
* wraps an http port definition, providing HTTP-specific port information
*/
public final class HTTPPort extends Port
{

	/**
	* parse from WSDL
	*/
	public HTTPPort( Service service, Element port ) throws SchemaException, WSDLException
	{
		super( service, port );

		Element address = port.getElement( "address" );
		if ( address == null )
		{
			throw new WSDLException( "HTTP <port> is missing address element" );
		}

		String location = address.getAttributeValue( "location" );
		if ( location == null )
		{
			throw new WSDLException( "HTTP <port> is missing location attribute" );
		}

		try
		{
			setEndpoint( location );
		}
		catch ( Exception e )
		{
			// Any failure while setting the endpoint becomes a WSDLException carrying the original
			// exception's text.
			throw new WSDLException( e.toString() );
		}
	}


	/**
	* dynamically construct service port definition
	*/
	public HTTPPort( Service service, HTTPBinding binding, String interface_, XURL endpoint )
	{
		// The port name takes a suffix from the verb; for example, interface Calc with a GET
		// binding becomes Calc-HttpGet.
		super( service, binding, interface_ + (binding.isGet()?"-HttpGet":"-HttpPost"), endpoint );
	}


	/**
	* write <port> element
	*/
	public Element writeWSDL( Element service )
	{
		Element port = super.writeWSDL( service );
		
		// add http binding part
		Element httpBinding = port.addElement( "http", "address" );
		httpBinding.setAttribute( "location", this.endpoint.toString() );
		
		return port;
	}
}
