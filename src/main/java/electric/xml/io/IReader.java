/*
 * Reading side of the XML binding: a reader wraps one element and hands out child readers by name
 * or position. It turns text, attributes and children into primitives, strings and objects,
 * optionally guided by a given Type. Objects registered with addObject let later reads resolve
 * references by id.
 */
package electric.xml.io;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * Reads values from an XML element; sub readers are obtained for child elements.
 */
public interface IReader {

	Element getElement();
	Element readElement( String name );
	Elements readElements( String name );
	String readAttributeValue( String name );
	/**
	 * The index is 1-based, like Element.getElementAt.
	 */
	IReader getReaderAt( int index );
	/**
	 * Returns null when there is no child with the given name.
	 */
	IReader getReader( String name );
	IReader[] getReaders( String name );
	IReader[] getReaders();
	boolean readBoolean() throws IOException;
	byte readByte() throws IOException;
	char readChar() throws IOException;
	short readShort() throws IOException;
	int readInt() throws IOException;
	long readLong() throws IOException;
	float readFloat() throws IOException;
	double readDouble() throws IOException;
	String readString();
	String readString( String name );
	Type getType() throws SchemaException;
	Object readObject() throws IOException;
	Object readObject( String name ) throws IOException;
	Object readObject( Type type ) throws IOException;
	/**
	 * CollectionType.readArray uses this form to read a named child element as an Object array.
	 */
	Object readObject( String name, Type type ) throws IOException;
	/**
	 * Registers an object under an id, so a reference to that id resolves to it.
	 */
	void addObject( String id, Object object );
	Value readValue() throws IOException;
	Value readValue( Type type ) throws IOException;
	void readArray( ArrayType type, Value value ) throws IOException;
	void addProperty( String name, Object value );
	Object getProperty( String name );
}
