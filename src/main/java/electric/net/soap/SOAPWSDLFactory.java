/*
 * Builds SOAP bindings and ports for WSDL documents. When reading, newBinding and newPort return
 * null unless the element has a SOAP binding or address child. When generating, addPorts derives
 * one binding and its port type from the methods and adds one port per URL.
 */
package electric.net.soap;

import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLFactory;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 *
 * Creates SOAP bindings and ports for WSDL documents.
 *
 */
public class SOAPWSDLFactory implements IWSDLFactory,ISOAPConstants
{

public Binding newBinding( WSDL wsdl, String localAddress, Element element )
  throws SchemaException, WSDLException
{
return element.getElement(SOAP_BINDING,"binding") == null ? 
  null : new SOAPBinding( wsdl, localAddress, element );
}

public Port newPort( Service service, Element element )
  throws SchemaException, WSDLException
{
return element.getElement(SOAP_BINDING,"address") == null ? null : new SOAPPort( service, element );
}

public void addPorts( WSDL wsdl, Service service, String path, Method[] methods, XURL[] urls, Context context )
  throws SchemaException, WSDLException
{
  // generate binding and portType from mapping class methods to WSDL operations etc
Binding binding = new SOAPBinding( wsdl, wsdl.getTargetNamespace(), path, methods, context );
// With an empty urls array the binding and port type are still added, but the service gets no
// port.
wsdl.add( binding.getPortType() );
wsdl.add( binding );

for ( int i=0; i<urls.length; i++ )
  service.addPort( new SOAPPort( service, binding, path, urls[i] ) );
}
}
