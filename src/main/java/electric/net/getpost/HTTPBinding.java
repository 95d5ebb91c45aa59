/*
 * Represents a WSDL binding for HTTP GET or POST. It is built either by parsing a binding element
 * or from Java methods along with a new port type. It keeps its HTTPOperation wrappers in an
 * array. getHTTPOperation searches that array by identity, and writeWSDL emits the wrappers after
 * the verb element. HTTPOperation's parsing constructor calls getHTTPOperation so that repeated
 * operation names map to distinct port-type operations.
 */
package electric.net.getpost;

import electric.util.ArrayUtil;
import electric.wsdl.Binding;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

public final class HTTPBinding extends Binding implements ISchemaConstants
{
	private boolean 		  get;
	private HTTPOperation [] httpOperations = new HTTPOperation[0];


	/** parse <binding> element */
	public HTTPBinding( WSDL wsdl, String ns, Element binding ) throws SchemaException, WSDLException
	{
		super( wsdl, ns, binding );
		
		// HTTPWSDLFactory checks that this http binding child exists before constructing the
		// binding.
		String verb = binding.getElement( "http://schemas.xmlsoap.org/wsdl/http/", "binding" ).getAttributeValue( "verb" );
		if ( verb == null )
		{
			throw new WSDLException( "HTTP <binding> is missing verb attribute" );
		}
		
		// Any verb other than exactly "GET", including "get", is treated as POST.
		get = "GET".equals( verb );
		
		Elements operations = binding.getElements( "operation" );
		while ( operations.hasMoreElements() )
		{
			// Each wrapper is added before the next one is parsed, so the next constructor sees
			// its operation as already taken.
			addHTTPOperation( new HTTPOperation( this, operations.next() ) );
		}
	}


	/** construct dynamically */
	public HTTPBinding( WSDL wsdl, String ns, String service, Method [] methods, boolean get, String suffix ) throws SchemaException, WSDLException
	{
		super( wsdl, ns, service + suffix );
		
		// A fresh port type named like the binding receives one operation for each method index.
		portType = new PortType( wsdl, ns, service + suffix );
		this.get = get;

		for ( int i=0; i<methods.length; i++ )
		{
			HTTPOperation httpOperation = new HTTPOperation( this, methods, i, suffix );

			portType.addOperation( httpOperation.getOperation() );
			addHTTPOperation( httpOperation );
		}
	}


	public String toString()
	{
		return "HTTPBinding( "+namespace+":"+name+" )";	
	}
	
	
	public boolean isGet()
	{
		return get;
	}
	

	private void addHTTPOperation( HTTPOperation httpOperation )
	{
		httpOperations = (HTTPOperation []) ArrayUtil.addElement( httpOperations, httpOperation );
	}

	
	/** returns the http operation wrapping the given operation, or null */
	HTTPOperation getHTTPOperation( Operation operation )
	{
		for ( int i=0; i<httpOperations.length; i++ )
		{
			// Comparison is by reference, so only the very same Operation object matches, not one
			// with an equal name.
			if ( httpOperations[i].getOperation() == operation )
				return httpOperations[i];
		}
		return null;
	}
	
	
	/** write <binding> element */
	public Element writeWSDL( Element parent )
	{
		Element binding = super.writeWSDL( parent );
		
		binding.addElement( "http", "binding" ).setAttribute( "verb", get?"GET":"POST" );
		
		for ( int i=0; i<httpOperations.length; i++ )
		{
			httpOperations[i].writeWSDL( binding );
		}
		
		return binding;
	}
}
