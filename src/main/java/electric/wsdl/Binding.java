/*
 * Holds a WSDL binding, identified by namespace and name, and its link to a PortType. The parsing
 * constructor reads the name and type attributes from a binding element and resolves the type
 * through the owning WSDL. The name-only constructor leaves the port type null, although getTypes
 * and writeWSDL both use it. In this class getOperations always returns an empty array.
 */
package electric.wsdl;

import electric.util.IQNamed;
import electric.util.reflect.IOperation;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;

public class Binding implements IQNamed
{
	/**
	 * One shared empty array that is returned by every call to getOperations.
	 */
	private static IOperation[] NO_OPERATIONS = new IOperation[0];

	protected WSDL     wsdl;
	protected String   namespace;
	protected String   name;
	protected PortType portType;
	
	
	public Binding( WSDL wsdl , String namespace, Element element )
	throws SchemaException, WSDLException
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		
		this.name = element.getAttributeValue( "name" );
		if ( name == null )
			throw new WSDLException( "<binding> is missing name attribute" );

		String typeName = element.getAttributeValue( "type" );
		if ( typeName == null )
			throw new WSDLException( "<binding> is missing type attribute" );

		// getQName turns the prefixed type attribute into a qualified name in the element's scope,
		// which is then looked up among the WSDL's port types.
		this.portType = wsdl.getPortType( element.getQName( typeName ) );
	}
	

	public Binding( WSDL wsdl , String namespace, String name )
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		this.name = name;
	}
	

    public String toString()
    {
        return "Binding( " + namespace + ":" + name + " )";
    }
	
	
	public WSDL getWSDL()
	{
		return wsdl;	
	}


	public Namespaces getNamespaces()
	{
		return wsdl.getNamespaces();
	}
	
	
	public String getNamespace()
	{
		return namespace;
	}
	
	
	public String getName()
	{
		return name;
	}
	
	
	public PortType getPortType()
	{
		return portType;
	}
	
	
	public IOperation[] getOperations()
	{
		return NO_OPERATIONS;
	}


    public Enumeration getTypes()
    throws SchemaException
    {
        return portType.getTypes();    
    }


	public Element writeWSDL( Element parent )
	{
		Element bindingElement = parent.addElement( "binding" );
		bindingElement.setAttribute( "name", name );
		// The type is always written with the tns prefix plus the port type's name, whatever the
		// port type's namespace field holds.
		bindingElement.setAttribute( "type", "tns:" + portType.getName() );		
		
		return bindingElement;
	}
}
