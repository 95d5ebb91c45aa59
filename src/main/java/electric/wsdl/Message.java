/*
 * Models a WSDL message. It is built either from a parsed message element or empty from a
 * namespace and name. It collects Part objects, finds them by position or by name, and writes
 * itself back as a message element with one child per part.
 */
package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaException;

/**
 * A message and its parts, kept in the order added, which is also the order writeWSDL emits them.
 */
public final class Message implements IQNamed
{
	private WSDL   wsdl;
	private String namespace;
	private String name;
	private Part[] parts = new Part[ 0 ];


	/**
	 * The name attribute is required. The message takes the target namespace of the WSDL.
	 */
	public Message( WSDL wsdl, Element element )
	throws SchemaException, WSDLException
	{
		this.wsdl = wsdl;
		this.namespace = wsdl.getTargetNamespace();

		this.name = element.getAttributeValue( "name" );
		if ( name == null )
			throw new WSDLException( "<message> is missing name attribute" );

		Elements partElements = element.getElements( "part" );
		while( partElements.hasMoreElements() )
		{
			// Each Part is built against this message, and then addPart sets the back reference
			// again and appends the part, so document order is kept.
			addPart( new Part( this, partElements.next() ) );
		}
	}


	public Message( WSDL wsdl, String namespace, String name )
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		this.name = name;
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


	public int getPartCount()
	{
		return parts.length;
	}


	public Part getPart( int index )
	{
		// An index outside 0 to getPartCount() - 1 throws ArrayIndexOutOfBoundsException.
		return parts[ index ];
	}


	/**
	 * Returns null when no part has the name.
	 */
	public Part getPart( String name )
	{
		for( int i = 0; i < parts.length; i++ )
		{
			// A linear scan; when two parts share a name, the first one added is returned.
			if ( parts[ i ].getName().equals( name ) )
				return parts[ i ];
		}

		return null;
	}


	public Part[] getParts()
	{
		// Returns the field itself, so changes to its slots show in this message; addPart later
		// replaces the field.
		return parts;
	}


	public void addPart( Part part )
	{
		part.setMessage( this );
		// The field takes the array that ArrayUtil.addElement returns, and getPart(int) and
		// writeWSDL then see the new part last.
		parts = (Part[])ArrayUtil.addElement( parts, part );
	}


	public void writeWSDL( Element parent )
	{
		Element messageElement = parent.addElement( "message" );
		messageElement.setAttribute( "name", name );
		for( int i = 0; i < parts.length; i++ )
		{
			parts[ i ].writeWSDL( messageElement );
		}
	}
}
