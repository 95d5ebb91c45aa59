/*
 * Models a WSDL port type operation. It is built either by reading an operation element, whose
 * messages are looked up in the WSDL, or by generating one from a Java method, which creates
 * request and response messages and registers them with the WSDL. Generation sorts each parameter
 * into the input, the output or both by its holder type. It then builds either rpc-style typed
 * parts or one document-style wrapper element per message. writeWSDL emits the operation with its
 * optional parameterOrder and documentation, and refers to the messages by name.
 */
package electric.wsdl;

import electric.util.async.Async;
import electric.util.holder.IInOut;
import electric.util.holder.IOut;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.complex.Sequence;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A port type operation with its input and output messages. A one-way operation has VOID as its
 * output.
 */
public final class Operation
{
	/**
	 * The empty message of a one-way operation. It belongs to no WSDL and is never written.
	 */
	public static final Message VOID = new Message( null, null, "void" );

	private String   name;
	private String   documentation;
	private String[] argNames;
	private Message  input;
	private Message  output;


	/**
	 * The name attribute is required. The messages are looked up in the WSDL, so they must be
	 * parsed before the port types; a missing input or output gives VOID.
	 */
	public Operation( WSDL wsdl, Element element )
	throws SchemaException, WSDLException
	{
		this.name = element.getAttributeValue( "name" );
		if ( name == null )
			throw new WSDLException( "<operation> is missing name attribute" );

		// documentation may be null, and writeWSDL then skips it.
		documentation = element.getTextString( "documentation" );

		String order = element.getAttributeValue( "parameterOrder" );
		if ( order != null )
		{
			// StringTokenizer splits on any whitespace, so "a  b\tc" gives three names, and an
			// empty attribute gives an empty array rather than null.
			StringTokenizer tokens = new StringTokenizer( order );
			argNames = new String[ tokens.countTokens() ];
			for( int i = 0; i < argNames.length; i++ )
			{
				argNames[ i ] = tokens.nextToken();
			}
		}

		input = getMessage( wsdl, element.getElement( "input" ) );
		output = getMessage( wsdl, element.getElement( "output" ) );
	}


	/**
	 * Builds the operation of methods[ index ] and adds its messages to the WSDL. Parameters are
	 * named arg0, arg1, ... and the result takes the name resultPart. An Out holder parameter
	 * gives an output part and an InOut holder both an input and an output part, typed by the
	 * holder's value field. A trailing Async parameter makes the operation one-way. With rpc each
	 * parameter is a typed part; otherwise each message has one part whose element wraps the
	 * parameters in a sequence, the result first in the output.
	 */
	public Operation( WSDL wsdl, String namespace, Method[] methods, int index, String suffix, String resultPart, boolean rpc )
	throws SchemaException, WSDLException
	{
		Method method = methods[ index ];
		Namespaces namespaces = wsdl.getNamespaces();
		this.name = method.getName();

		Class[] types = method.getParameterTypes();
		// A trailing Async parameter is left out of count, so it gets no part and no argN name;
		// for (String, Async), count is 1.
		boolean async = Async.isAsyncSignature( types );
		int count = async ? types.length - 1 : types.length;

		// The base is chosen before any message of this operation is added, so it is checked only
		// against messages already in the WSDL.
		String base = getBaseName( wsdl, namespace, methods, index, suffix );
		input = new Message( wsdl, namespace, base + "Request" );
		output = async ? VOID : new Message( wsdl, namespace, base + "Response" );

		String[] names = new String[ count ];
		Vector inNames = new Vector();
		Vector inTypes = new Vector();
		Vector outNames = new Vector();
		Vector outTypes = new Vector();

		// The result part is added first, so it comes before every out parameter in the output.
		if ( method.getReturnType() != Void.TYPE )
		{
			outNames.addElement( resultPart );
			outTypes.addElement( namespaces.getTypeForJavaClass( method.getReturnType() ) );
		}

		for( int i = 0; i < count; i++ )
		{
			// Names follow the Java position for in, out and inout parameters alike. For (int, an
			// IOut type), arg0 goes to the input and arg1 to the output.
			names[ i ] = "arg" + i;
			Class type = types[ i ];
			boolean inOut = IInOut.class.isAssignableFrom( type );
			// IInOut is tested first, so a type that implements both interfaces counts as inout
			// and not as out.
			boolean out = !inOut && IOut.class.isAssignableFrom( type );

			if ( inOut || out )
			{
				try
				{
					// getField finds only a public field, which may be inherited; the part is
					// typed by that field's declared type and not by the holder class.
					type = type.getField( "value" ).getType();
				}
				catch ( NoSuchFieldException e )
				{
					throw new WSDLException( "holder " + type.getName() + " has no public value field" );
				}
			}

			Type xmlType = namespaces.getTypeForJavaClass( type );
			if ( !out )
			{
				inNames.addElement( names[ i ] );
				inTypes.addElement( xmlType );
			}

			if ( out || inOut )
			{
				outNames.addElement( names[ i ] );
				outTypes.addElement( xmlType );
			}
		}

		if ( rpc )
		{
			// In rpc style, parameterOrder lists every argN, out parameters included; document
			// style leaves argNames null.
			argNames = names;
			addParts( input, inNames, inTypes );
			if ( output != VOID )
				addParts( output, outNames, outTypes );
		}
		else
		{
			// The input wrapper element takes the base name itself and the output wrapper takes
			// base plus "Response", while the messages are named base plus "Request" and
			// "Response".
			input.addPart( new Part( "parameters", newWrapper( namespaces, namespace, base, inNames, inTypes ), null ) );
			if ( output != VOID )
				output.addPart( new Part( "parameters", newWrapper( namespaces, namespace, base + "Response", outNames, outTypes ), null ) );
		}

		// Messages are registered only after all their parts exist, and VOID is never added to the
		// WSDL.
		wsdl.add( input );
		if ( output != VOID )
			wsdl.add( output );
	}


	public String toString()
	{
		return "Operation( " + name + " )";
	}


	public String getName()
	{
		return name;
	}


	public String getDocumentation()
	{
		return documentation;
	}


	public Message getInput()
	{
		return input;
	}


	public Message getOutput()
	{
		return output;
	}


	/**
	 * Returns the parameterOrder names, or null when the operation has none.
	 */
	public String[] getArgNames()
	{
		return argNames;
	}


	public boolean hasParameterWithName( String name )
	{
		if ( argNames == null )
			return false;

		for( int i = 0; i < argNames.length; i++ )
		{
			if ( argNames[ i ].equals( name ) )
				return true;
		}

		return false;
	}


	/**
	 * Looks in the input first, then in the output; null when neither has the part.
	 */
	public Part getPart( String name )
	{
		Part part = input.getPart( name );
		// VOID has no parts, so for a one-way operation only the input is searched.
		return part != null ? part : output.getPart( name );
	}


	/**
	 * Adds the types of the input and output parts.
	 */
	public void addDependencies( Vector dependencies )
	throws SchemaException
	{
		for( int i = 0; i < input.getPartCount(); i++ )
		{
			dependencies.addElement( input.getPart( i ).getType() );
		}

		// Types are appended in input-then-output order, and a type shared by several parts is
		// appended once for each part.
		for( int i = 0; i < output.getPartCount(); i++ )
		{
			dependencies.addElement( output.getPart( i ).getType() );
		}
	}


	/**
	 * The messages are written with the tns prefix, so the document must bind tns to their
	 * namespace.
	 */
	public void writeWSDL( Element parent )
	{
		Element operationElement = parent.addElement( "operation" );
		operationElement.setAttribute( "name", name );

		// Names are joined with single spaces, which the reading constructor splits back into the
		// same array; an empty array writes no attribute.
		if ( argNames != null && argNames.length > 0 )
		{
			StringBuffer order = new StringBuffer( argNames[ 0 ] );
			for( int i = 1; i < argNames.length; i++ )
			{
				order.append( ' ' ).append( argNames[ i ] );
			}

			operationElement.setAttribute( "parameterOrder", order.toString() );
		}

		if ( documentation != null )
		{
			operationElement.addElement( "documentation" ).setText( documentation );
		}

		writeMessage( operationElement, "input", input );
		if ( output != VOID )
			writeMessage( operationElement, "output", output );
	}


	private static void writeMessage( Element parent, String kind, Message message )
	{
		Element messageElement = parent.addElement( kind );
		// The input or output element is named after its message, and its message attribute uses
		// the tns prefix, for example tns:addRequest.
		messageElement.setAttribute( "name", message.getName() );
		messageElement.setAttribute( "message", "tns:" + message.getName() );
	}


	private static Message getMessage( WSDL wsdl, Element element )
	throws SchemaException, WSDLException
	{
		if ( element == null )
			return VOID;

		String message = element.getAttributeValue( "message" );
		if ( message == null )
			throw new WSDLException( "<" + element.getName() + "> is missing message attribute" );

		return wsdl.getMessage( element.getQName( message ) );
	}


	/**
	 * The method name plus the suffix; an overload gets its number among the methods of that
	 * name, e.g. add, add1, add2, and a name already taken in the WSDL is numbered on.
	 */
	private static String getBaseName( WSDL wsdl, String namespace, Method[] methods, int index, String suffix )
	{
		String name = methods[ index ].getName();
		// Counts the earlier methods with the same name. For [add, sub, add] at index 2, overload
		// is 1 and the first candidate is "add1" plus the suffix.
		int overload = 0;
		for( int i = 0; i < index; i++ )
		{
			if ( methods[ i ].getName().equals( name ) )
				overload++;
		}

		while( true )
		{
			String base = overload == 0 ? name + suffix : name + overload + suffix;
			// A SchemaException from the lookup means no message has this Request name, so the
			// candidate is free; otherwise overload goes up and the next number is tried.
			try
			{
				wsdl.getMessage( namespace + ":" + base + "Request" );
			}
			catch ( SchemaException e )
			{
				return base;
			}

			overload++;
		}
	}


	private static void addParts( Message message, Vector names, Vector types )
	throws SchemaException
	{
		for( int i = 0; i < names.size(); i++ )
		{
			message.addPart( new Part( (String)names.elementAt( i ), (Type)types.elementAt( i ), null ) );
		}
	}


	/**
	 * An element whose anonymous complex type holds the given elements in a sequence.
	 */
	private static SchemaElement newWrapper( Namespaces namespaces, String namespace, String name, Vector names, Vector types )
	{
		ComplexType complexType = new ComplexType( namespaces, namespace );
		// The sequence is built against the complex type and only then set as its child, and its
		// elements keep the order of names.
		Sequence sequence = new Sequence( complexType );
		for( int i = 0; i < names.size(); i++ )
		{
			sequence.addElement( new SchemaElement( sequence, (String)names.elementAt( i ), (Type)types.elementAt( i ) ) );
		}

		complexType.setChildType( sequence );

		return new SchemaElement( namespaces, namespace, name, complexType );
	}
}
