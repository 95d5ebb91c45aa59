package electric.xml.io.encoded;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.xml.Attribute;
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
 * EncodedReader
 * the type information is given within the document so we are able to instantiate
 * objects from the type attributes
 */

public final class EncodedReader implements IReader, ISchemaConstants {
    /**
     * Fallback type for readValue(). read() replaces it with the xsi:type whenever one is present.
     */
    private static final AnyType anyType = new AnyType();

    private Element element;
    private Element root;
    private Namespaces namespaces;
    private Values values;

    
    public EncodedReader( Document document ){
	this( document.getRoot() );
    }

    
    public EncodedReader( Element element ){
	this( element, Namespaces.getDefaultNamespaces() );
    }


    public EncodedReader( Element element, Namespaces namespaces ){
	this( element, namespaces, element );
    }

    
    /**
     * followHref runs before any read, so a referencing element is swapped for its target from the
     * start. A new reader starts with its own empty id map.
     */
    public EncodedReader( Element element, Namespaces namespaces, Element root ){
	this.element = element;
	this.namespaces = namespaces;
	this.root = root;

	//values of all read objects, shared with sub readers to resolve id/href references
	values = new Values();

	followHref();
    }
    
    
    /**
     * construct a sub element reader
     */
    private EncodedReader( Element element, EncodedReader parent ){
	this( element, parent.namespaces, parent.root );
	// Overwrites the map the delegated constructor created. The whole tree then shares one id map,
	// so an href can find a value read by any other reader of the message.
	values = parent.values;
    }
    
    
    /**
     * With href="#a1" and an element whose id is "a1" under root, this reader moves to that
     * element. An unknown id leaves the reader on the referencing element.
     */
    private void followHref(){
	attr: {
	    String href = element.getAttributeValue( "href" );
	    if( href == null ){
		break attr;
	    } else {
		//follow the reference, carrying the xsi:type attribute over to the referenced element
		if( href.charAt( 0 ) == '#' ){
		    href = href.substring( 1 );
		}
		String xsiNamespace = element.getNamespace( "xsi" );
		if( root.getElementWithId( href ) == null ){
		    break attr;
		}

		Attribute type = element.getAttributeObject( xsiNamespace, "type" );

		element = root.getElementWithId( href );

		// The target keeps its own xsi:type and only gains a missing one. The attribute is written
		// into the shared document, so later readers of the same id also see it.
		if( type != null && element.getAttributeObject( xsiNamespace, "type" ) == null ){
		    element.setAttribute( type );
		}
	    }
	}
    }

    
    /**
     * returns the version of the namespaces used by this reader
     */
    public String getVersion(){
	return namespaces.getVersion();
    }
    

    /**
     * return the document
     */
    public Document getDocument(){
	return element.getDocument();
    }

    
    /**
     * get the current element
     */
    public Element getElement(){
	return element;
    }


    /**
     * get the element with the given name
     */
    public Element readElement( String name ){
	return element.getElement( name );
    }


    /**
     * get the elements with the given name
     */
    public Elements readElements( String name ){
	return element.getElements( name );
    } 


    public Elements readElements(){
	return element.getElements();
    }

	
    /**
     * get the name of the current element
     */
    public String readName(){
	return element.getName();
    }

    /**
     * get the Attribute with the specifed name
     */
    public Attribute readAttribute( String name ){
	return element.getAttributeObject( name );
    }

    
    /**
     * returns the value of the given attribute
     */
    public String readAttributeValue( String name ){
	return element.getAttributeValue( name );
    }
    
	
    /**
     * returns if this element contains nil content 
     */
    public boolean isNil(){
	if( element.getAttribute( "nil" ) != null || element.getAttribute( "null" ) != null ){
	    return true;
	} else {
	    return false;
	}
    }    


    /**
     * get the reader of the subelement at the specified index
     */
    public IReader getReaderAt( int index ){
	// Sub readers share namespaces, root and the id map with this reader.
	return new EncodedReader( element.getElementAt(index), this );
    }

    
    /**
     * get a reader for the sub element with the given name
     */
    public IReader getReader( String name ){
	Element subElement = element.getElement( name );
	return subElement == null ? null : new EncodedReader( subElement, this );
    }
    

    /**
     * get a reader instance for all subelements with the given name
     */
    public IReader[] getReaders( String name ){
	return getReaders( element.getElements(name) );
    }

    
    /**
     * get a reader instance for all subelements
     */
    public IReader[] getReaders(){
	return getReaders( element.getElements() );
    }

    
    /**
     * read readers from given elements
     */
    private IReader[] getReaders( Elements elements ){
	// The Elements are consumed in order with next(), so readers[i] matches the i-th child.
	EncodedReader[] readers = new EncodedReader[ elements.size() ];
	for( int i=0; i<readers.length; i++ ){
	    readers[i] = new EncodedReader( elements.next(), this );
	}
	return readers;
    }    
    

    /**
     * get the text value of this element
     */
    public String readText(){
	String text = element.getTextString();
	// Unlike readString, this gives null rather than "" when there is no text.
	return text;
    }


    /**
     * get boolean from this element
     */
    public boolean readBoolean() throws IOException {
	// Any conversion failure is reduced to an IOException that carries only the original message
	// text.
	try {
	    return element.getBoolean();
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get boolean value from sub element with given name
     */
    public boolean readBoolean( String name ) throws IOException {
	try {
	    return element.getBoolean( name );
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }


    /**
     * get byte from this element
     */
    public byte readByte() throws IOException {
	try {
	    return element.getByte();
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get byte value from sub element with given name
     */
    public byte readByte( String name ) throws IOException {
	try {
	    return element.getByte( name );
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get char from this element
     */
    public char readChar() throws IOException {
	try {
	    return element.getChar();
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get char value from sub element with given name
     */
    public char readChar( String name ) throws IOException {
	try {
	    return element.getChar( name );
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get short from this element
     */
    public short readShort() throws IOException {
	try {
	    return element.getShort();
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get short value from sub element with given name
     */
    public short readShort( String name ) throws IOException {
	try {
	    return element.getShort( name );
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get int from this element
     */
    public int readInt() throws IOException {
	try {
	    return element.getInt();
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get int value from sub element with given name
     */
    public int readInt( String name ) throws IOException {
	try {
	    return element.getInt( name );
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get long from this element
     */
    public long readLong() throws IOException {
	try {
	    return element.getLong();
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get long value from sub element with given name
     */
    public long readLong( String name ) throws IOException {
	try {
	    return element.getLong( name );
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get float from this element
     */
    public float readFloat() throws IOException {
	try {
	    return element.getFloat();
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get float value from sub element with given name
     */
    public float readFloat( String name ) throws IOException {
	try {
	    return element.getFloat( name );
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get double from this element
     */
    public double readDouble() throws IOException {
	try {
	    return element.getDouble();
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get double value from sub element with given name
     */
    public double readDouble( String name ) throws IOException {
	try {
	    return element.getDouble( name );
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }
    

    /**
     * get String from this element
     */
    public String readString(){
	return readString( element );
    }


    /**
     * get string value from sub element with given name
     */
    public String readString( String name ){
	Element subElement = element.getElement( name );
	return subElement == null ? null : readString( subElement );
    }


    /**
     * get the text of the given element, empty if it has none
     */
    private String readString( Element subElement ){
	String text = subElement.getTextString();
	// A missing text gives "", while readString(name) still returns null for a missing sub
	// element.
	return text != null ? text : "";
    }


    /**
     * given a qname (prefix:name) convert it to a Type
     */
    private Type getType( String qtypeName ) throws SchemaException {
	return namespaces.getTypeWithQName( element, qtypeName );
    }
    

    /**
     * get the type named in the xsi:type attribute
     */
    public Type getType() throws SchemaException {
	// The type attribute wins over arrayType. A null result makes read() keep the type its caller
	// passed.
	String qtypeName = element.getAttributeValue( "type" );
	if( qtypeName != null ){
	    //the message contains xsi:type="ns:string"
	    return namespaces.getTypeWithQName( element, qtypeName );
	} else if( element.getAttributeValue( "arrayType" ) != null ){
	    //the message contains soapenc:arrayType="..."
	    return Namespaces.getArrayType();
	} else {
	    return null;
	}
    }
    
    
    /**
     * get the value of the element with unknown type
     */
    public Object readObject() throws IOException {
	return readValue().getObject();
    }
    

    /**
     * gets the value of the specified subelement of unknown type
     */
    public Object readObject( String name ) throws IOException {
	// The named sub element must exist, because getReader returns null otherwise.
	return getReader( name ).readObject();
    }
    
    
    /**
     * get the value of the element according to given type
     */
    public Object readObject( Type type ) throws IOException {
	return readValue( type ).getObject();
    }
    

    /**
     * gets the value of the specified subelement according to given type
     */
    public Object readObject( String name, Type type ) throws IOException {
	return getReader( name ).readObject( type );
    }
    

    /**
     * add the object value to values map
     */
    public void addObject( String id, Object object ){
	// Registers the object under id, so a later href to that id resolves to it.
	Value value = values.newValue( id );
	value.setObject( object );
    }
    
	
    /**
     * get value
     */
    public Value readValue() throws IOException {
	return readValue( anyType );
    }

    
    /**
     * get value with given type
     */
    public Value readValue( Type type ) throws IOException {
	// A nil element yields the shared Value.NULL without reading a type or registering its id.
	if( isNil() ){
	    return Value.NULL;
	} else {
	    return read( type );
	}
    }
    
    
    /**
     * read the object from this reader given the specified type
     */
    private Value read( Type type ) throws IOException {
	Type attributeType = getType();

	//if we have a type attribute then use it in preference to given one
	if( attributeType != null ){
	    type = attributeType;
	}
	
	//may just be a reference to another value. read the elements value
	attr: {
	    String id = readAttributeValue( "id" );
	    if( id != null ){
		//first search map to see if there is a value with the given id. if not found then
		//read and cache value with this id
		Value value = values.getValue( id );
		if( value == null ){
		    // The Value is registered before its content is read. A nested href back to this id,
		    // as in a cycle, then finds the same Value instead of failing. A second read of the id
		    // returns the cached Value without reading again.
		    value = values.newValue( id );
		    type.readObject( this, value );
		}
		return value;
	    }

	    String href = readAttributeValue( "href" );
	    if( href == null ){
		break attr;
	    } else {
		//get the value with the given id, which is the href without its '#'
		Value value = values.getValue( href.charAt( 0 ) == '#' ? href.substring( 1 ) : href );
		if( value != null ){
		    return value;
		}
		throw new IllegalArgumentException( "could not find element with id - " + href + " in message." );
	    }
	}
	
	//just a normal value
	Value value = new Value();
	type.readObject( this, value );
	return value;	
    }
    
    
    /**
     * read an array
     */
    public void readArray( ArrayType arrayType, Value value ) throws IOException {
	Type componentType = arrayType.getComponentType();
	int[] dimensions = arrayType.getMaxOccurs();
	
	String arrayDesc = readAttributeValue( "arrayType" );

	//an arrayType attribute overrides the dimensions and component type
	if( arrayDesc != null ){
	    dimensions = ArrayType.getDimensions( arrayDesc );
	    String name = ArrayType.getComponentQName( arrayDesc );
	    componentType = getType( name );
	}

	Object array = null;

	//retrieve the component class
	Class componentClass;
	try {
	    componentClass = componentType.getJavaClassWithCheck();
	} catch( ClassNotFoundException exception ){
	    throw new IOException( exception.toString() );
	}

	//multi dimensional only when every dimension size is known
	if( dimensions.length == 1 || ArrayUtil.indexOf( -1, dimensions ) != -1 ){
	    array = readOneDimArray( componentClass, componentType );
	} else {
	    array = readMultiDimArray( componentClass, componentType, dimensions );
	}

	value.setObject( array );
    }


    /**
     * Children fill the array in row-major order. With dimensions {2,3}, child 4 goes to [1][1],
     * since 4 % 3 = 1, then 4 / 3 = 1, then 1 % 2 = 1.
     */
    private Object readMultiDimArray( Class componentClass, Type componentType, int[] dimensions ) throws IOException {
	IReader[] refs = getReaders();

	//the declared dimensions may not describe more entries than the message contains
	long size = 1;
	for( int i=0; i<dimensions.length; i++ ){
	    if( dimensions[i] < 0 ){
		throw new IOException( "invalid array dimension " + dimensions[i] + " in arrayType" );
	    }
	    size *= dimensions[i];
	    if( size > refs.length ){
		throw new IOException( "arrayType dimensions exceed the " + refs.length + " array elements in message" );
	    }
	}

	// With an int[] of sizes, every nested level is allocated, so the Array.get calls below return
	// real sub arrays.
	Object array = Array.newInstance( componentClass, dimensions );

	for( int i=0; i<refs.length; i++ ){
	    int pos = i;
	    Object subArray = array;

	    //build index
	    int[] indexes = new int[ dimensions.length ];
	    for( int x=indexes.length-1; x>=0; x-- ){
		indexes[x] = pos % dimensions[x];
		pos /= dimensions[x];
	    }

	    //get the sub array specified by the indexes
	    for( int j=0; j<dimensions.length-1; j++ ){
		subArray = Array.get( subArray, indexes[j] );
	    }

	    //set the last array element
	    Object object = refs[i].readValue( componentType ).getObject();
	    Array.set( subArray, indexes[indexes.length-1], object );
	}

	return array;
    }


    private Object readOneDimArray( Class componentClass, Type componentType ) throws IOException {
	//create an array with the given component class
	Elements elements = getElement().getElements();
	// The length is taken from the same children that getReaders() returns, so every index below
	// is in range.
	Object array = Array.newInstance( componentClass, elements.size() );

	IReader[] readers = getReaders();
	for( int i=0; i<readers.length; i++ ){
	    Object object = readers[i].readValue( componentType ).getObject();
	    Array.set( array, i, object );
	}
	
	return array;
    }
    

    public void addProperty( String propertyName, Object value ){
        // Properties live in the shared map, so every reader of the message sees them.
        // CustomFactory stores its arguments here.
        values.addProperty( propertyName, value );
    }


    public Object getProperty( String propertyName ){
        return values.getProperty( propertyName );
    }
}
