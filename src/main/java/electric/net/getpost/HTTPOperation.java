/*
 * Links one binding operation to its port-type operation and records the HTTP location written to
 * WSDL. The parsing constructor reads the name and location from an operation element. The dynamic
 * constructor builds a new Operation for one method and sets the location to a slash plus its
 * name. writeWSDL emits a urlEncoded input for GET bindings and form-urlencoded MIME content for
 * POST.
 */
package electric.net.getpost;

import electric.wsdl.Operation;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
* wraps an Operation to provide HTTPBinding specific information for an operation binding.
*/
public final class HTTPOperation
{
	private HTTPBinding binding;
	private String		name;
	private String 		location;
	private Operation   operation;
	


	/** parse from WSDL */
	public HTTPOperation( HTTPBinding binding, Element httpOperation ) throws WSDLException
	{
		this.binding = binding;
		this.name    = httpOperation.getAttributeValue( "name" );

		if ( name == null )
		{
			throw new WSDLException( "HTTP <operation> is missing name attribute" );
		}
		
		// find corresponding operation
		Operation [] operations = binding.getPortType().getOperations();
		for ( int i=0; i<operations.length; i++ )
		{
			// This takes the first port-type operation with this name that the binding has not
			// already wrapped, so duplicate names pair up in document order. If none qualifies,
			// operation stays null.
			if ( operations[i].getName().equals( name ) && binding.getHTTPOperation( operations[i] ) == null )
			{
				operation = operations[i];
				break;
			}
		}
		
		Element httpBinding = httpOperation.getElement( "operation" );
		location = httpBinding.getAttributeValue( "location" );
	}


	/** dynamically construct method as an XML Web service */
	public HTTPOperation( HTTPBinding binding, Method [] methods, int index, String suffix ) throws SchemaException, WSDLException
	{
		this.binding = binding;
		// The part name "Body" passed here is the part that writeWSDL names in the mimeXml output.
		operation    = new Operation( binding.getWSDL(), binding.getNamespace(), methods, index, suffix, "Body", true );
		name         = operation.getName();
		// For an operation named add, the location is /add.
		location     = "/"+operation.getName();
	}


	public Operation getOperation()
	{
		return operation;
	}


	/**
	* write <operation> element
	*/
	public void writeWSDL( Element binding )
	{
		Element operation = binding.addElement( "operation" );
		operation.setAttribute( "name", name );

		// write http binding part
		Element httpBinding = operation.addElement( "http", "operation" );
		httpBinding.setAttribute( "location", this.location );

		Element in = operation.addElement( "input" );
		in.setAttribute( "name", this.operation.getInput().getName() );
		if ( this.binding.isGet() )
		{
			in.addElement( "http", "urlEncoded" );
		}
		else
		{
			in.addElement( "mime", "content" ).setAttribute( "type", "application/x-www-form-urlencoded" );
		}

		Element out = operation.addElement( "output" );
		out.setAttribute( "name", this.operation.getOutput().getName() );
		out.addElement( "mime", "mimeXml" ).setAttribute( "part", "Body" );
	}
}
