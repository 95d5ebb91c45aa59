/*
 * Builds SOAP-encoded XML from Java values by writing into an Element tree through the IWriter
 * calls. Each writeElement call adds a child and returns a sub writer on it. The sub writer shares
 * the Namespaces, the id root and one References table with its parent, so identity tracking and
 * id numbering span everything written from one top writer. writeObject resolves the runtime Type,
 * then writes either an href to an earlier element or the value itself. In the second case it
 * records the element and hands off to the Type, which calls back into writeType, the primitive
 * writers, writeArray or writeObject for nested values.
 */
package electric.xml.io.encoded;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Text;
import electric.xml.XMLDecl;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.IdentityHashMap;

/**
 * EncodedWriter
 * writes values with SOAP encoding: every value carries its xsi:type, arrays carry
 * soapenc:arrayType, and an object of a multi-reference type that is met again is written
 * only once. Its first element then gets an id and each later one an href="#id", which is
 * what EncodedReader follows.
 */

public final class EncodedWriter implements IWriter, ISchemaConstants {
    /**
     * Default type for writeObject(Object); its getRuntimeType maps a non-null object to the type
     * of its class, so an untyped object still gets its real xsi:type.
     */
    private static final AnyType anyType = new AnyType();

    /**
     * The element this writer fills; each sub writer gets its own child element.
     */
    private Element element;
    private Namespaces namespaces;
    /**
     * Null unless given to the three-argument constructor; newId then searches from the document
     * root instead.
     */
    private Element idRoot;
    /**
     * One instance per top-level writer, handed by reference to every sub writer.
     */
    private References references;


    /**
     * Starts a new document with an XML declaration and a root of the given name, using the
     * default Namespaces and a null id root.
     */
    public EncodedWriter( String root ){
	Document document = new Document();
	document.addChild( new XMLDecl( Document.DECLARATION ) );
	this.element = document.setRoot( root );
	namespaces = Namespaces.getDefaultNamespaces();
	references = new References();
    }


    public EncodedWriter( Element element ){
	// Delegates with a null idRoot, so newId searches from this element's document root.
	this( element, Namespaces.getDefaultNamespaces(), null );
    }


    /**
     * ids are kept unique under idRoot; a null idRoot stands for the root of the document.
     */
    public EncodedWriter( Element element, Namespaces namespaces, Element idRoot ){
	this.element = element;
	this.namespaces = namespaces;
	this.idRoot = idRoot;
	references = new References();
    }


    /**
     * construct a sub element writer, sharing the written objects with its parent
     */
    private EncodedWriter( Element element, EncodedWriter parent ){
	this.element = element;
	this.namespaces = parent.namespaces;
	this.idRoot = parent.idRoot;
	// Sharing the same References object, not a copy, lets an object first met under one child
	// become an href under another.
	this.references = parent.references;
    }


    public String getVersion(){
	return namespaces.getVersion();
    }


    public Document getDocument(){
	return element.getDocument();
    }


    public Element getElement(){
	return element;
    }


    /**
     * Adds an unnamed child; writeName can set its name afterwards on the returned writer.
     */
    public IWriter writeElement(){
	return new EncodedWriter( element.addElement(), this );
    }


    public IWriter writeElement( String name ){
	return new EncodedWriter( element.addElement( name ), this );
    }


    public IWriter writeElement( String name, String namespace ){
	return new EncodedWriter( element.addElement( name, namespace ), this );
    }


    public IWriter writeElement( Element element ){
	// The field is qualified with this because the parameter shadows it; the given element becomes
	// the child that the sub writer fills.
	return new EncodedWriter( this.element.addElement( element ), this );
    }


    public IWriter writeName( String name ){
	element.setName( name );
	return this;
    }


    public IWriter writeName( String name, String namespace ){
	element.setName( name, namespace );
	return this;
    }


    public IWriter writeAttribute( String name, String value ){
	element.setAttribute( name, value );
	return this;
    }


    public IWriter writeAttribute( String namespacePrefix, String name, String value ){
	element.setAttribute( namespacePrefix, name, value );
	return this;
    }


    public IWriter writeNamespace( String namespacePrefix, String namespace ){
	element.setNamespace( namespacePrefix, namespace );
	return this;
    }


    /**
     * returns the prefix of the schema instance namespace, declaring xsi and xsd on the root
     * when it is not bound yet
     */
    private String getXSIPrefix(){
	String xsi = getVersion() + "-instance";
	String prefix = element.getNamespacePrefix( xsi );
	if( prefix != null ){
	    return prefix;
	}

	// Declared on the root rather than on this element, so the binding covers every element
	// written later, including siblings; xsd is bound alongside xsi.
	element.getRoot().setNamespace( "xsi", xsi );
	element.getRoot().setNamespace( "xsd", getVersion() );
	return "xsi";
    }


    /**
     * The first type written on an element is kept, so the base type of a simple content does
     * not replace the type of the complex type around it.
     */
    public IWriter writeType( String type ) throws IOException {
	// The prefix is fetched even when a type is already present, so xsi is bound once any type is
	// asked for.
	String prefix = getXSIPrefix();
	if( element.getAttributeValue( "type" ) == null ){
	    element.setAttribute( prefix, "type", type );
	}
	return this;
    }


    public IWriter writeType( Type type ) throws IOException {
	return writeType( type.getName( element ) );
    }


    public Type getType( Class objectClass ) throws SchemaException {
	return namespaces.getTypeForJavaClass( objectClass );
    }


    public void writeText( String text ){
	// A null string adds nothing and leaves the element empty rather than adding an empty text
	// node.
	if( text != null ){
	    element.addChild( new Text( text ) );
	}
    }


    public void writeBoolean( boolean value ){
	element.setBoolean( value );
    }


    public void writeBoolean( String name, boolean value ){
	element.addElement( name ).setBoolean( value );
    }


    public void writeChar( char value ){
	element.setChar( value );
    }


    public void writeChar( String name, char value ){
	element.addElement( name ).setChar( value );
    }


    public void writeByte( byte value ){
	element.setByte( value );
    }


    public void writeByte( String name, byte value ){
	element.addElement( name ).setByte( value );
    }


    public void writeShort( short value ){
	element.setShort( value );
    }


    public void writeShort( String name, short value ){
	element.addElement( name ).setShort( value );
    }


    public void writeInt( int value ){
	element.setInt( value );
    }


    public void writeInt( String name, int value ){
	element.addElement( name ).setInt( value );
    }


    public void writeLong( long value ){
	element.setLong( value );
    }


    public void writeLong( String name, long value ){
	element.addElement( name ).setLong( value );
    }


    public void writeFloat( float value ){
	element.setFloat( value );
    }


    public void writeFloat( String name, float value ){
	element.addElement( name ).setFloat( value );
    }


    public void writeDouble( double value ){
	element.setDouble( value );
    }


    public void writeDouble( String name, double value ){
	element.addElement( name ).setDouble( value );
    }


    public void writeString( String value ){
	writeText( value );
    }


    public void writeString( String name, String value ){
	// Goes through writeElement, so the child is filled by a sub writer; a null value yields an
	// empty child.
	writeElement( name ).writeText( value );
    }


    public void writeNil(){
	// Marks the element nil with the value 1; no xsi:type is written for a null.
	element.setAttribute( getXSIPrefix(), "nil", "1" );
    }


    public void writeObject( Object object ) throws IOException {
	writeObject( object, anyType );
    }


    public void writeObject( String name, Object object ) throws IOException {
	writeElement( name ).writeObject( object );
    }


    public void writeObject( String name, Object object, Type type ) throws IOException {
	writeElement( name ).writeObject( object, type );
    }


    /**
     * writes the object with the type of its runtime class. An object of a multi-reference type
     * that was written before becomes an href to the element that holds it.
     */
    public void writeObject( Object object, Type type ) throws IOException {
	// A null gets xsi:nil and no type, and is never recorded as a reference.
	if( object == null ){
	    writeNil();
	    return;
	}

	// The declared type is narrowed to the object's runtime type before anything else, so an
	// Object field holding an Integer is written with the Integer's type and follows that type's
	// multi-reference rule.
	type = type.getRuntimeType( object, namespaces );

	if( type.isMultiReference() ){
	    // Lookup is by identity, so two equal but distinct objects are each written in full.
	    Element first = (Element)references.elements.get( object );
	    if( first != null ){
		String id = first.getAttributeValue( "id" );
		// The id is added to the first element only when a second reference turns up, so an object
		// met once carries no id.
		if( id == null ){
		    id = newId();
		    first.setAttribute( "id", id );
		}
		// The referring element gets only the href, and its type and content live on the first
		// element; for example, the first element becomes id="id0" and this one href="#id0".
		element.setAttribute( "href", "#" + id );
		return;
	    }
	    // Recorded before the object's content is written, so an object that reaches itself
	    // through its fields gets an href instead of recursing without end.
	    references.elements.put( object, element );
	}

	// The type attribute is written before the content, because writeType keeps only the first
	// type set on an element.
	type.writeType( this );
	type.writeObject( this, object );
    }


    /**
     * returns an id not yet used under the id root
     */
    private String newId(){
	// A null idRoot falls back to the root of this element's tree, so the uniqueness check covers
	// the whole document.
	Element root = idRoot != null ? idRoot : element.getRoot();
	String id;
	do {
	    // The counter is shared by all sub writers and only grows, and ids already in the tree are
	    // skipped; for example, with count 0 and id0 already present, the loop returns id1 and
	    // leaves count at 2.
	    id = "id" + references.count++;
	} while( root.getElementWithId( id ) != null );
	return id;
    }


    /**
     * writes the soapenc:arrayType, e.g. "xsd:int[3]", and one child per item
     */
    public void writeArray( ArrayType arrayType, Object object ) throws IOException {
	String arrayDesc = arrayType.getArrayTypeQName( object, element, arrayType.getMaxOccurs().clone() );
	// arrayType is qualified with whatever prefix Namespaces.getPrefix finds or supplies on this
	// element for the SOAP encoding namespace.
	writeAttribute( Namespaces.getPrefix( element, "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" ), "arrayType", arrayDesc );

	Type componentType = arrayType.getComponentType();
	int length = Array.getLength( object );
	// Each item becomes a child named after the component type and goes through writeObject, so an
	// item gets its own xsi:type, a null item gets xsi:nil and a repeated item may become an href.
	for( int i=0; i<length; i++ ){
	    writeObject( componentType.getName(), Array.get( object, i ), componentType );
	}
    }


    /**
     * the objects written so far by a writer and its sub writers, by identity, with the element
     * each was first written to
     */
    private static final class References {
	/**
	 * IdentityHashMap compares keys with == rather than equals, so objects whose classes override
	 * equals are still told apart.
	 */
	IdentityHashMap elements = new IdentityHashMap();
	/**
	 * The next number to try for an id; starts at 0.
	 */
	int count;
    }
}
