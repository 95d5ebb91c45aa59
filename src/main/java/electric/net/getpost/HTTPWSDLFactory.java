/*
 * Plugs HTTP GET/POST support into WSDL parsing and generation. When parsing, newBinding and
 * newPort return null unless the element has the HTTP binding or address child, which leaves other
 * formats to other factories; otherwise they build an HTTPBinding or HTTPPort. When generating,
 * addPorts creates one GET and one POST binding over the same methods and adds a port for each
 * http or https URL.
 */
package electric.net.getpost;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLFactory;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
* parses/constructs WSDL bindings
*/
public class HTTPWSDLFactory implements IWSDLFactory, ISchemaConstants
{
	// protocols supported by this implementation
	private static final String [] protocols = { "http", "https" };


	/** called by WSDL */
	public Binding newBinding( WSDL wsdl, String namespace, Element element ) throws SchemaException, WSDLException
	{
		Element binding = element.getElement( "http://schemas.xmlsoap.org/wsdl/http/", "binding" );
		if ( binding == null )
			return null;
		
		return new HTTPBinding( wsdl, namespace, element );
	}


	/** called by WSDL */
	public Port newPort( Service service, Element port ) throws SchemaException, WSDLException
	{
		Element address = port.getElement( "http://schemas.xmlsoap.org/wsdl/http/", "address" );
		if ( address == null )
			return null;

		return new HTTPPort( service, port );
	}


	/**
	* add ports
	*/
	public void addPorts( WSDL wsdl, Service service, String interface_, Method [] methods, XURL [] urls, Context context ) throws SchemaException, WSDLException
	{
		// Each call creates its own binding and port type, distinguished by the -HttpGet or
		// -HttpPost suffix.
		addPort( wsdl, service, interface_, methods, urls, true, "-HttpGet" );
		addPort( wsdl, service, interface_, methods, urls, false, "-HttpPost" );
	}


	/**
	* add a port for each supported http binding, if a URI scheme is available
	*/
	private void addPort( WSDL wsdl, Service service, String interface_, Method [] methods, XURL [] urls, boolean get, String suffix ) throws SchemaException, WSDLException
	{
		HTTPBinding binding = new HTTPBinding( wsdl, service.getNamespace(), interface_, methods, get, suffix );
		// The port type is added as well because the dynamic binding constructor created it.
		wsdl.add( binding.getPortType() );
		wsdl.add( binding );
		
		for ( int i=0; i<urls.length; i++ )
		{
			// The scheme test ignores case, so an HTTPS URL gets a port. URLs with other schemes
			// are skipped, but the binding is still added.
			if ( ArrayUtil.indexOf( urls[i].getProtocol().toLowerCase(), protocols ) != -1 )
			{
				service.addPort( new HTTPPort( service, binding, interface_, urls[i] ) );
			}
		}
	}
}
