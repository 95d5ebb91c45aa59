/*
 * Default factory that builds the base Binding and Port classes from WSDL elements. Its addPorts
 * does nothing.
 */
package electric.wsdl;

import electric.util.Context;
import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

public class WSDLFactory implements IWSDLFactory
{
    public Binding newBinding( WSDL wsdl, String namespace, Element element )
    throws SchemaException, WSDLException
    {
        return new Binding( wsdl, namespace, element );    
    }
    

    public Port newPort( Service service, Element element )
    throws SchemaException, WSDLException 
    {
        return new Port( service, element );
    }


    /**
     * The empty body means that, with this factory, adding ports for methods and endpoints leaves
     * the service unchanged.
     */
    public void addPorts( WSDL wsdl, Service service, String name, Method[] methods, XURL[] endpoints, Context context )
    {}
}
