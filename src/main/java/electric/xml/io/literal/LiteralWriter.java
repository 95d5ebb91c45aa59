/*
 * Builds an XML element tree from Java values for literal-style output. Each writer wraps one
 * current Element. Name, attribute and namespace calls change that element and return the same
 * writer. The writeElement calls add a child and return a new writer for it that shares this
 * writer's Namespaces, so nested output is written by going down through child writers. Objects
 * are written through a Type or the shared any type, and null objects become an xsi:nil attribute.
 */
package electric.xml.io.literal;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Text;
import electric.xml.XMLDecl;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;

public final class LiteralWriter implements IWriter, ISchemaConstants
{
  /**
   * Shared by every writer; it handles objects written without a type and objects whose type is a
   * ComplexType.
   */
  private static final AnyType anyType = new AnyType();
  private Element   element;
  private Namespaces namespaces;

  /**
   * The XML declaration is added before the root so it comes first in the document; the new root
   * becomes the current element and the default namespaces are used.
   */
  public LiteralWriter( String root )
  {
    Document document = new Document();
    document.addChild( new XMLDecl( Document.DECLARATION ) );
    this.element = document.setRoot( root );
    namespaces = Namespaces.getDefaultNamespaces();
  }

  public LiteralWriter( Element element )
  {
    this( element, Namespaces.getDefaultNamespaces() );
  }

  public LiteralWriter( Element element, Namespaces namespaces )
  {
    this.element = element;
    this.namespaces = namespaces;
  }

  /**
   * Used for child writers, so a whole nested tree shares one Namespaces instance and therefore
   * one schema version.
   */
  private LiteralWriter( Element element, LiteralWriter writer )
  {
    this.element = element;
    this.namespaces = writer.namespaces;
  }

  public String getVersion()
  {
    return namespaces.getVersion();
  }

  public Document getDocument()
  {
    return element.getDocument();
  }

  public Element getElement()
  {
    return element;
  }

  public IWriter writeElement()
  {
    return new LiteralWriter( element.addElement(), this );
  }

  public IWriter writeElement( String name )
  {
    return new LiteralWriter( element.addElement( name ), this );
  }

  public IWriter writeElement( String name, String namespace )
  {
    return new LiteralWriter( element.addElement( name, namespace ), this );
  }

  public IWriter writeElement( Element element )
  {
    return new LiteralWriter( this.element.addElement( element ), this );
  }

  public IWriter writeName( String name )
  {
    element.setName( name );
    return this;
  }

  public IWriter writeName( String name, String namespace )
  {
    element.setName( name, namespace );
    return this;
  }

  public IWriter writeAttribute( String name, String value )
  {
    element.setAttribute( name, value );
    return this;
  }

  public IWriter writeAttribute( String namespacePrefix, String name, String value )
  {
    element.setAttribute( namespacePrefix, name, value );
    return this;
  }

  public IWriter writeNamespace( String namespacePrefix, String namespace )
  {
    element.setNamespace( namespacePrefix, namespace );
    return this;
  }

 /**
  * Returns the prefix bound to the schema instance namespace, declaring
  * "xsi" and "xsd" on the root element if it is not bound yet.
  */
  private String getXSIPrefix()
  {
    // The instance namespace is the schema version URI with "-instance" appended.
    String xsi = getVersion()+"-instance";
    String prefix = element.getNamespacePrefix( xsi );
    if ( prefix != null )
       return prefix;

    // Declared on the root rather than on this element so that, by XML namespace scoping, the
    // prefix covers every element of the document; "xsd" is declared alongside it for type names.
    element.getRoot().setNamespace( "xsi", xsi );
    element.getRoot().setNamespace( "xsd", getVersion() );
    return "xsi";
  }

  public IWriter writeType( Type type )
    throws IOException
  {
    // Sets xsi:type to the type's name as resolved against this element, declaring xsi first if
    // needed.
    element.setAttribute( getXSIPrefix(), "type", type.getName( element) );
    return this;
  }

  public IWriter writeType( String type )
    throws IOException
  {
    return this;
  }

  public Type getType( Class objectClass )
    throws SchemaException
  {
    return namespaces.getTypeForJavaClass( objectClass );
  }

  public void writeText( String text )
  {
    // Null adds nothing, and the element is left without a text child.
    if ( text != null )
      element.addChild( new Text( text ) );
  }

  /**
   * The unnamed primitive writers store the value on the current element itself; the named
   * overloads add a child with that name and store the value there.
   */
  public void writeBoolean( boolean value )
  {
    element.setBoolean( value );
  }

  public void writeBoolean( String name, boolean value )
  {
    element.addElement( name ).setBoolean( value );
  }

  public void writeChar( char value )
  {
    element.setChar( value );
  }

  public void writeChar( String name, char value )
  {
    element.addElement( name ).setChar( value );
  }

  public void writeByte( byte value )
  {
    element.setByte( value );
  }

  public void writeByte( String name, byte value )
  {
    element.addElement( name ).setByte( value );
  }

  public void writeShort( short value )
  {
    element.setShort( value );
  }

  public void writeShort( String name, short value )
  {
    element.addElement( name ).setShort( value );
  }

  public void writeInt( int value )
  {
    element.setInt( value );
  }

  public void writeInt( String name, int value )
  {
    element.addElement( name ).setInt( value );
  }

  public void writeLong( long value )
  {
    element.setLong( value );
  }

  public void writeLong( String name, long value )
  {
    element.addElement( name ).setLong( value );
  }

  public void writeFloat( float value )
  {
    element.setFloat( value );
  }

  public void writeFloat( String name, float value )
  {
    element.addElement( name ).setFloat( value );
  }

  public void writeDouble( double value )
  {
    element.setDouble( value );
  }

  public void writeDouble( String name, double value )
  {
    element.addElement( name ).setDouble( value );
  }

  public void writeString( String value )
  {
    writeString( element, value );
  }

  public void writeString( String name, String value )
  {
    writeString( element.addElement( name ), value );
  }

  private void writeString( Element element, String value )
  {
    if ( value != null )
      element.addChild( new Text( value ) );
  }

  /**
   * Null is marked as xsi:nil="1" on the current element.
   */
  public void writeNil()
  {
    element.setAttribute( getXSIPrefix(), "nil", "1" );
  }

  public void writeObject( String name, Object obj )
    throws IOException
  {
    writeElement( name ).writeObject( obj );
  }

  /**
   * Without a type, the shared any type decides how the object is written onto this element.
   */
  public void writeObject( Object obj )
    throws IOException
  {
    anyType.writeObject( this, obj );
  }

  public void writeObject( String name, Object obj, Type type )
    throws IOException
  {
    writeElement( name ).writeObject( obj, type );
  }

 /**
  * Writes the object as nil if it is null; complex types are written
  * through the any type.
  */
  public void writeObject( Object obj, Type type )
    throws IOException
  {
    // Checked first, so no type is ever asked to write null.
    if ( obj == null )
      writeNil();
    else
    if ( type instanceof ComplexType )
      anyType.writeObject( this, obj );
    else
      type.writeObject( this, obj );
  }

  /**
   * Writes an arrayType attribute naming the component type with "[]" appended, then one child per
   * item, each named after the component type. For a component type named N here and a length of
   * 3, the attribute is N[] and three children follow.
   */
  public void writeArray( ArrayType arrayType, Object object )
    throws IOException
  {
    Type componentType = arrayType.getComponentType();
    int length = Array.getLength( object );

    // The prefix for the SOAP encoding namespace is looked up from this element, with "soapenc"
    // passed as the preferred name.
    writeAttribute( Namespaces.getPrefix( element, "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" ),
                     "arrayType", componentType.getName( getElement() )+"[]" );

    // Each item goes through writeObject with the component type, so null items become nil
    // children and complex component types go through the any type.
    for ( int i=0; i< length; i++ )
      writeObject( componentType.getName(), Array.get( object, i ), componentType );
  }
}
