package electric.xml;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

/**
 *   An Attribute is used to hold an attribute name and its value
 */
public final class Attribute extends Node implements IQNamed, org.w3c.dom.Attr
{
   private Element element;
   private String  prefix;    /* optional prefix */
   String namespace; /* optional namespace */
   String name;      /* name of attribute */
   String value;     /* attribute value */
   boolean isNamespace; /* true if the attribute is a namespace declaration */
   boolean isId;
   private boolean raw;


   public Attribute( String name, String value )
   {
      this.name  = name;
      this.value = value;

      initialize();
   }

   
   public Attribute( String prefix, String name, String value )
   {
      this.prefix = prefix;
      this.name   = name;
      this.value  = value;

      initialize();
   }

   
   public Attribute( Attribute attribute )
   {
      this.prefix      = attribute.prefix;
      this.namespace   = attribute.namespace;
      this.name        = attribute.name;
      this.value       = attribute.value;
      this.isNamespace = attribute.isNamespace;
      this.isId        = attribute.isId;
      // The owning element is not copied, so the copy starts detached.
      this.raw         = attribute.raw;
   }


   /**
    * This constructor skips initialize, so the given isNamespace flag stands and "xmlns" or "id"
    * names are not rewritten.
    */
   Attribute( String name, String value, boolean isNamespace )
   {
      this.name        = name;
      this.value       = value;
      this.isNamespace = isNamespace;
   }


   /**
    * The namespace stays unset until resolve is called.
    */
   Attribute( Lex lex, Element element ) throws IOException
   {
      // read the name of the attribute
      name = lex.readToken();

      // read prefix:name
      if (lex.peek() == ':')
      {
         // A colon after the first token means it was a prefix, and the local name follows it.
         prefix = name;
         lex.read();
         name = lex.readToken();
      }

      // read equal
      lex.readChar( '=' );

      // read quote
      lex.skipWhitespace();
      int quote = lex.read();

      if (quote == '\"')
      {
         // The value ends at the matching quote, so the other quote kind may appear inside it.
         value = lex.readToPattern( "\"", 66 );
      }
      else if (quote == '\'')
      {
         value = lex.readToPattern( "'", 66 );
      }
      else
      {
         throw new IOException( "missing quote at start of attribute" );
      }

      // initialize
      initialize();
   }


   /**
    * Compares Attribute objects
    */
   public boolean equals( Object object )
   {
      return object instanceof Attribute && ((Attribute)object).name.equals( name ) && ((Attribute)object).value.equals( value ) && ArrayUtil.equals( ((Attribute)object).namespace, namespace );
   }


   /**
    * Returns a hash code
    */
   public int hashCode()
   {
      // The hash leaves out namespace, so attributes that are equal still hash alike.
      return name.hashCode() + ( value.hashCode() );
   }


   /**
    * Returns a String representation of this Attribute
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer();

      if (isNamespace)
      {
         buffer.append( "xmlns" );

         if (name.length() > 0)
         {
            buffer.append( ':' ).append( name );
         }
      }
      else
      {
         if (prefix != null)
         {
            buffer.append( prefix ).append( ':' );
         }

         buffer.append( name );
      }

      // Always uses single quotes and, unlike write, does no substitution on the value.
      buffer.append( "='" ).append( value ).append( '\'' );

      return buffer.toString();
   }

   
	public Object clone()
	{
		return new Attribute( this );
	}

	
   /**
    * Returns the local part of the name of this attribute
    */
   public String getName()
   {
      return name;
   }


   /**
    * Returns the fully qualified name of this attribute
    */
   public String getQName()
   {
      return namespace == null ? name : namespace + ":" + name;
   }


   /**
    * Returns the prefix of this attribute
    */
   public String getPrefix()
   {
      return prefix;
   }


   /**
    * Returns the namespace of this attribute
    */
   public String getNamespace()
   {
      return namespace;
   }

   
   /**
    * Returns true if this Attribute represents a namespace declaration, starting
    * with xmlns
    */
   public boolean isNamespace()
   {
      return isNamespace;
   }

	
	/**
	 * A null uri matches on local name alone. Otherwise the namespace must be resolved and equal
	 * to uri.
	 */
	public boolean hasName( String uri, String name )
	{
		if (!this.name.equals( name ))
		{
			return false;
		}
		else if (uri == null)
		{
			return true;
		}
		else if (namespace == null)
		{
			return false;
		}
		else
		{
			return namespace.equals( uri );
		}
	}
	
	
   /**
    * Returns the value of this attribute
    */
   public String getValue()
   {
      return value;
   }


   /**
    * Sets the value of this attribute
    */
   public void setValue( String value )
   {
      this.value = value;
   }


   /**
    * A bare "xmlns" becomes a default namespace declaration with an empty name. An "xmlns:p" form
    * keeps p as the name and drops the prefix.
    */
   private void initialize()
   {
      if ("xmlns".equals( name ))
      {
         isNamespace = true;
         name        = "";
      }
      else if ("xmlns".equals( prefix ))
      {
         isNamespace = true;
         prefix      = null;
      }
      else if ("id".equals( name ))
      {
         isId = true;
      }
   }

   
   void resolve( Element element ) throws NamespaceException
   {
      this.element = element;
   	
      // The "xml" prefix is not looked up, so its namespace stays null.
      if (prefix != null && !prefix.equals( "xml" ))
      {
         namespace = element.getNamespace( prefix );

         if (namespace == null)
         {
            throw new NamespaceException( "could not find namespace with prefix " + prefix );
         }
      }
   }


   public Element getElement()
   {
   	return element;
   }
   
   
   public void setRaw( boolean raw )
   {
   	this.raw = raw;
   }
   
   
   public boolean getRaw()
   {
   	return raw;
   }
   
   
   /**
    * Writes this Attribute to the specified Writer.
    *
    * @param out the Writer to output to
    * @param indent the level of indent
    */
   public void write( Writer out, int indent ) throws IOException
   {
      if (isNamespace)
      {
         out.write( "xmlns" );

         if (name.length() > 0)
         {
            out.write( ':' );
            out.write( name );
         }
      }
      else
      {
         if (prefix != null)
         {
            out.write( prefix );
            out.write( ':' );
         }

         out.write( name );
      }

      out.write( "='"  );
      
		// A null value is written as the text null. Raw values skip substitution, so they must
		// already be valid markup.
		if (value == null)
			out.write( "null" );
      else if (raw)
      	out.write( value );
      else
      	Text.writeWithSubstitution( out, value );
      
      out.write( '\'' );
   }

   
   
	// methods to support w3c

	public short getNodeType()
	{
		return Node.ATTRIBUTE_NODE;
	}
		

	public String getNodeName()
	{
		return getQName();
	}
	
		
	public String getNodeValue()
	{
		return value;
	}
	
	
	public void setNodeValue( String value )
	{
		this.value = value;
	}
	
	
	public void setPrefix( String prefix )
	{
		this.prefix = prefix;
	}
	
	
	public org.w3c.dom.Node cloneNode( boolean deep )
	{
		return new Attribute( this );
	}
	
	
	public org.w3c.dom.Document getOwnerDocument()
	{
		return element != null ? element.getOwnerDocument() : null;
	}
	
	
	public String getLocalName()
	{
		return name;
	}
	
	
	public String getNamespaceURI()
	{
		return namespace;
	}
	
	
	public org.w3c.dom.Element getOwnerElement()
	{
		return element;
	}
	
	
	public boolean getSpecified()
	{
		return true;
	}
	
	
	public boolean isId()
	{
		return isId;
	}
	
	
	public org.w3c.dom.TypeInfo getSchemaTypeInfo()
	{
		return null;
	}
	
}
