/*
 * Wraps one Element and reads Java values from it for the Type classes, which call back into the
 * primitive readers, readString, getReaders and readArray. Child readers made by getReader,
 * getReaderAt and getReaders share this reader's Namespaces and Values. Objects added with
 * addObject, and properties, therefore stay visible to the whole tree read from one top reader.
 * readValue settles three cases in order: nil, an href to an added object, and otherwise a Type,
 * taken from xsi:type when present, that fills a fresh Value.
 */
package electric.xml.io.literal;

import electric.util.Value;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Reads values back from literal XML, as LiteralWriter writes them. An xsi:type on an element
 * wins over the type its caller expects; sub readers share this reader's Namespaces and
 * properties.
 */
public final class LiteralReader implements IReader, ISchemaConstants
{
  /**
   * Fallback for readObject() and readValue(); its readObject defers to xsi:type and reads plain
   * text as a String when no other type is named.
   */
  private static final AnyType anyType = new AnyType();
  private Element    element;
  private Namespaces namespaces;
  /**
   * Shared with every child reader; addObject and addProperty both store into its properties.
   */
  private Values     values;

  public LiteralReader( Document document )
  {
    // Reads from the document's root element.
    this( document.getRoot() );
  }

  public LiteralReader( Element element )
  {
    this( element, Namespaces.getDefaultNamespaces() );
  }

  public LiteralReader( Element element, Namespaces namespaces )
  {
    this.element = element;
    this.namespaces = namespaces;
    // A top-level reader starts with its own empty Values.
    values = new Values();
  }

  /**
   * Used for child readers, so nested elements keep the parent's Namespaces and properties.
   */
  private LiteralReader( Element element, LiteralReader reader )
  {
    this.element = element;
    this.namespaces = reader.namespaces;
    this.values = reader.values;
  }

  public Element getElement()
  {
    return element;
  }

  public Element readElement( String name )
  {
    // Returns the raw child element, not a reader, so no xsi:type or nil handling applies to it.
    return element.getElement( name );
  }

  public Elements readElements( String name )
  {
    return element.getElements( name );
  }

  public String readAttributeValue( String name )
  {
    return element.getAttributeValue( name );
  }

  /**
   * True when the element carries xsi:nil, or the older xsi:null.
   */
  private boolean isNil()
  {
    return element.getAttribute( "nil" ) != null || element.getAttribute( "null" ) != null;
  }

  public IReader getReaderAt( int index )
  {
    return new LiteralReader( element.getElementAt( index ), this );
  }

  /**
   * Returns null when there is no child with the given name.
   */
  public IReader getReader( String name )
  {
    Element child = element.getElement( name );
    return child == null ? null : new LiteralReader( child, this );
  }

  public IReader[] getReaders( String name )
  {
    return getReaders( element.getElements( name ) );
  }

  public IReader[] getReaders()
  {
    return getReaders( element.getElements() );
  }

  private IReader[] getReaders( Elements elements )
  {
    // Each call gets a fresh Elements from getElements, and next() is called exactly size() times
    // to fill the array in document order.
    LiteralReader[] readers = new LiteralReader[ elements.size() ];
    for ( int i=0; i<readers.length; i++ )
      readers[i] = new LiteralReader( elements.next(), this );

    return readers;
  }

  public boolean readBoolean()
    throws IOException
  {
    // Any failure while parsing the text, whatever its class, is rethrown as an IOException
    // carrying the original's toString, so callers handle only IOException; the other primitive
    // readers do the same.
    try
    {
      return element.getBoolean();
    }
    catch ( Exception exception )
    {
      throw new IOException( exception.toString() );
    }
  }

  public byte readByte()
    throws IOException
  {
    try
    {
      return element.getByte();
    }
    catch ( Exception exception )
    {
      throw new IOException( exception.toString() );
    }
  }

  public char readChar()
    throws IOException
  {
    try
    {
      return element.getChar();
    }
    catch ( Exception exception )
    {
      throw new IOException( exception.toString() );
    }
  }

  public short readShort()
    throws IOException
  {
    try
    {
      return element.getShort();
    }
    catch ( Exception exception )
    {
      throw new IOException( exception.toString() );
    }
  }

  public int readInt()
    throws IOException
  {
    try
    {
      return element.getInt();
    }
    catch ( Exception exception )
    {
      throw new IOException( exception.toString() );
    }
  }

  public long readLong()
    throws IOException
  {
    try
    {
      return element.getLong();
    }
    catch ( Exception exception )
    {
      throw new IOException( exception.toString() );
    }
  }

  public float readFloat()
    throws IOException
  {
    try
    {
      return element.getFloat();
    }
    catch ( Exception exception )
    {
      throw new IOException( exception.toString() );
    }
  }

  public double readDouble()
    throws IOException
  {
    try
    {
      return element.getDouble();
    }
    catch ( Exception exception )
    {
      throw new IOException( exception.toString() );
    }
  }

  /**
   * The text of this element, "" when it has none.
   */
  public String readString()
  {
    return readString( element );
  }

  /**
   * Null when there is no child with the given name.
   */
  public String readString( String name )
  {
    Element child = element.getElement( name );
    return child == null ? null : readString( child );
  }

  private String readString( Element child )
  {
    String text = child.getTextString();
    return text != null ? text : "";
  }

  /**
   * The type named by xsi:type, the SOAP array type when only soapenc:arrayType is given, else
   * null.
   */
  public Type getType()
    throws SchemaException
  {
    // xsi:type is checked before soapenc:arrayType, so an element carrying both is read with the
    // named type.
    String qname = element.getAttributeValue( "type" );
    if ( qname != null )
      return namespaces.getTypeWithQName( element, qname );
    else
    if ( element.getAttributeValue( "arrayType" ) != null )
      return Namespaces.getArrayType();
    else
      return null;
  }

  public Object readObject()
    throws IOException
  {
    // Goes through readValue, so a nil element yields Value.NULL's object and an xsi:type is
    // honoured.
    return readValue().getObject();
  }

  /**
   * The named child must exist.
   */
  public Object readObject( String name )
    throws IOException
  {
    return getReader( name ).readObject();
  }

  public Object readObject( Type type )
    throws IOException
  {
    return readValue( type ).getObject();
  }

  public Object readObject( String name, Type type )
    throws IOException
  {
    // As with readObject(String), the named child must exist; the given type is only a default
    // that the child's xsi:type overrides.
    return getReader( name ).readObject( type );
  }

  /**
   * Registers an object, such as an attachment, that an element refers to with href="id".
   */
  public void addObject( String id, Object object )
  {
    // Stored as a property under the id, which is where readValue looks up an href, so ids and
    // property names share one space.
    values.addProperty( id, object );
  }

  public Value readValue()
    throws IOException
  {
    return readValue( anyType );
  }

  /**
   * A nil element gives Value.NULL and an href to an added object gives that object. Otherwise
   * the xsi:type, when present, is used in preference to the given type.
   */
  public Value readValue( Type type )
    throws IOException
  {
    // Nil is checked first, so a nil element that also has an href or xsi:type still reads as
    // Value.NULL.
    if ( isNil() )
      return Value.NULL;

    String href = element.getAttributeValue( "href" );
    // The href is matched whole against added ids, so href="att1" needs addObject("att1", ...); an
    // href with no added object falls through and the element is read normally.
    if ( href != null && values.getProperty( href ) != null )
      return new Value( values.getProperty( href ) );

    // An xsi:type replaces the caller's type even when the caller's type is more specific.
    Type attributeType = getType();
    if ( attributeType != null )
      type = attributeType;

    // The type fills a fresh Value rather than returning an object, so a type can record the value
    // together with a Java class, as the primitive types do.
    Value value = new Value();
    type.readObject( this, value );
    return value;
  }

  /**
   * Each child is one item. The component type comes from soapenc:arrayType when present, else
   * from the given array type.
   */
  public void readArray( ArrayType arrayType, Value value )
    throws IOException
  {
    Type componentType = arrayType.getComponentType();
    String arrayDesc = element.getAttributeValue( "arrayType" );
    // The component QName is taken out of the descriptor by ArrayType.getComponentQName and
    // resolved against this element's namespaces, replacing the array type's own component type.
    if ( arrayDesc != null )
      componentType = namespaces.getTypeWithQName( element, ArrayType.getComponentQName( arrayDesc ) );

    Class componentClass;
    try
    {
      // The class must be loadable; a missing class is reported as an IOException.
      componentClass = componentType.getJavaClassWithCheck();
    }
    catch ( ClassNotFoundException exception )
    {
      throw new IOException( exception.toString() );
    }

    // The length is the number of child elements, not any size given in soapenc:arrayType, and
    // every child counts as an item whatever its name.
    IReader[] readers = getReaders();
    Object array = Array.newInstance( componentClass, readers.length );
    for ( int i=0; i<readers.length; i++ )
      Array.set( array, i, readers[i].readValue( componentType ).getObject() );

    // The value is set only once the array is fully filled.
    value.setObject( array );
  }

  public void addProperty( String name, Object value )
  {
    values.addProperty( name, value );
  }

  public Object getProperty( String name )
  {
    return values.getProperty( name );
  }
}
