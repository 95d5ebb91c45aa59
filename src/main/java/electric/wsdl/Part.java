/*
 * Models one part of a WSDL message, typed either directly by a schema Type or through a
 * SchemaElement. The first constructor parses a part element and resolves the type or element
 * through the message's WSDL. The other two build a part from a Type or a SchemaElement and leave
 * the message null until setMessage is called. Whenever element is set, writeWSDL and toString
 * describe the part by element instead of by type.
 */
package electric.wsdl;

import electric.xml.Element;
import electric.xml.io.Type;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

public final class Part
{
	private Message     message;
	private String      name;
	/**
	 * A non-null value marks the part as element-based; type then holds the element's type.
	 */
	private SchemaElement element;
	private Type        type;
	private String      documentation;


	public Part( Message message , Element element )
	throws SchemaException, WSDLException
	{
		this.message = message;
		this.name = element.getAttributeValue( "name" );
		if ( name == null )
			throw new WSDLException( "<part> is missing name attribute" );
		
		// Text of an optional documentation child, written back by writeWSDL.
		documentation = element.getTextString( "documentation" );
		String typeName = element.getAttributeValue( "type" );
		// When both type and element attributes are present, the type attribute wins and element
		// stays null.
		if ( typeName != null )
		{
			typeName = element.getQName( typeName );
			type = message.getWSDL().getType( typeName );
		}
		else
		{
			typeName = element.getAttributeValue( "element" );
			
			if ( typeName == null )
				throw new WSDLException( "<part> is missing type or element attribute" );


			typeName = element.getQName( typeName );
			this.element = message.getWSDL().getElement( typeName );
			// The type is taken from the schema element, so getType, getJavaClass and getJavaName
			// work for both kinds of part.
			type = this.element.getType();
		}
	}
	

	public Part( String name, Type type, String documentation )
	throws SchemaException
	{
		this.name = name;
        
        // A type that asks for its schema element gives an element-based part, so writeWSDL emits
        // element= rather than type=.
        if ( type.useSchemaElement() )
        {
            element = type.getSchemaElement();
        }
		this.type = type;
		this.documentation = documentation;
	}

    
    public Part( String name, SchemaElement element, String documentation )
    throws SchemaException
    {
        this.name          = name;
        this.element       = element;
        this.type          = element.getType();
        this.documentation = documentation;
    }
    
    
    public String toString()
    {
        if ( element != null )
        {
            return "Part( name=" + name + ", element=" + element + " )";
        }
        
        return "Part( name=" + name + ", type=" + type + " )";
    }

    
	public String getName()
	{
		return name;
	}


	public Message getMessage()
	{
		return message;
	}

	
	public void setMessage( Message message )
	{
		this.message = message;
	}
	
	
	public Type getType()
	{
		return type;
    }
    
    
    /**
     * Only the type changes; if element is set, writeWSDL still writes the element attribute.
     */
    public void setType( Type type )
    {
        this.type = type;
	}
	

	public SchemaElement getSchemaElement()
	{
		return element;
	}
	

	public Class getJavaClass() 
    throws SchemaException
	{
		return type.getJavaClass();
	}


	public String getJavaName()
	throws SchemaException
	{
		return type.getJavaName();	
	}


	public void writeWSDL( Element parent )
	{
		Element partElement = parent.addElement( "part" );
		partElement.setAttribute( "name", name );
		if ( documentation != null )
		{	
			partElement.addElement( "documentation" ).setText( documentation );
		}
        
		if ( element != null )
		{
			// The name is computed relative to partElement, so its prefix is resolved against the
			// namespaces in scope at the output element.
			partElement.setAttribute( "element", element.getName( partElement ) );
		}
		else
		{
			partElement.setAttribute( "type", type.getName( partElement ) );
		}
	}

}
