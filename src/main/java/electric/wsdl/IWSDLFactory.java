/*
 * Plug-in contract for the protocol-specific parts of a WSDL. It is used both when reading
 * elements into Binding and Port objects and when generating entries from Java methods and
 * endpoint URLs.
 */
package electric.wsdl;

import electric.util.Context;
import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * A protocol's part in a WSDL. newBinding and newPort return null for an element of another
 * protocol; addPorts adds the protocol's port type, binding and ports for the given methods.
 */
public interface IWSDLFactory
{
	public Binding newBinding( WSDL wsdl, String namespace, Element element )
	throws SchemaException, WSDLException;


	public Port newPort( Service service, Element element )
	throws SchemaException, WSDLException;


	public void addPorts( WSDL wsdl, Service service, String name, Method[] methods, XURL[] endpoints, Context context )
	throws SchemaException, WSDLException;
}
