/*
 * Represents a port of a Service, linking it to a Binding and an optional endpoint. The parsing
 * constructor reads the name and binding attributes and resolves the binding by qualified name
 * through the service's WSDL. It leaves the endpoint null until a setter assigns one. writeWSDL
 * emits only the name and the tns-prefixed binding name.
 */
package electric.wsdl;

import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.net.MalformedURLException;

public class Port
{
	protected Service service;
	protected String  name;
    protected Binding binding;
    protected XURL    endpoint;


	public Port( Service service, Element portElement )
	throws SchemaException, WSDLException
	{
		this.service = service;

		name = portElement.getAttributeValue( "name" );
	    if ( name == null )
	       throw new WSDLException( "<port> is missing name attribute" );

         
	    String bindingName = portElement.getAttributeValue( "binding" );
	    if ( bindingName == null )
	       throw new WSDLException( "<port> is missing binding attribute" );
	            
	             
	    bindingName = portElement.getQName( bindingName );
	    // The binding is found by the qualified name produced from the element's namespace scope.
	    binding = service.getWSDL().getBinding( bindingName );
	}


    public Port( Service service, Binding binding, String name, XURL endpoint )
    {
        this.service  = service;
        this.binding  = binding;
        this.name     = name;
        this.endpoint = endpoint;
    }
	

    public String toString()
    {
        return "Port( " + name + " )";
    }
	
    
	public String getName()
	{
		return name;	
	}
	
	
	public Service getService()
	{
		return service;	
	}
	
	
	public Binding getBinding()
	{
		return binding;	
	}

	
	public XURL getEndpoint()
	{
		return endpoint;	
	}
	

	public void setEndpoint( XURL endpoint )
	{
		this.endpoint = endpoint;	
	}
    
    
    public void setEndpoint( String endpoint )
    throws MalformedURLException
    {
       // The field is assigned only after XURL is built, so a MalformedURLException leaves the old
       // endpoint in place.
       this.endpoint = new XURL( endpoint );
    }
	

	public Element writeWSDL( Element parent )
	{
		Element portElement = parent.addElement( "port" );
		portElement.setAttribute( "name", name );
		// The endpoint is not written here; only the name and the binding reference appear.
		portElement.setAttribute( "binding", "tns:" + binding.getName() );
		
		return portElement;
	}
}
