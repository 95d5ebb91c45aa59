/*
 * Declares a writer for building XML content. Its structural methods (element, name, attribute,
 * namespace and type setup) return an IWriter, so calls can be chained, while its value writers
 * return void. Each primitive and String value writer has an unnamed form and a form that takes a
 * name. Only the type, object and array methods declare IOException.
 */
package electric.xml.io;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.array.ArrayType;

import java.io.IOException;

public interface IWriter {

	String getVersion();
	Document getDocument();
	Element getElement();
	IWriter writeElement();
	IWriter writeElement( String name );
	IWriter writeElement( String name, String namespace );
	IWriter writeElement( Element element );
	IWriter writeName( String name );
	IWriter writeName( String name, String namespace );
	IWriter writeAttribute( String name, String value );
	IWriter writeAttribute( String namespacePrefix, String name, String value );
	IWriter writeNamespace( String namespacePrefix, String namespace );
	/**
	 * The writeType overloads accept either a type given as a String or a Type object, and both
	 * return the writer for further chaining.
	 */
	IWriter writeType( String type ) throws IOException;
	IWriter writeType( Type type ) throws IOException;
	Type getType( Class objectClass ) throws IOException;
	/**
	 * These return void, so a chain of IWriter calls cannot continue past a value writer.
	 */
	void writeText( String text );
	void writeBoolean( boolean b );
	void writeBoolean( String name, boolean b );
	void writeChar( char c );
	void writeChar( String name, char c );
	void writeByte( byte b );
	void writeByte( String name, byte b );
	void writeShort( short s );
	void writeShort( String name, short s );
	void writeInt( int n );
	void writeInt( String name, int n );
	void writeLong( long n );
	void writeLong( String name, long n );
	void writeFloat( float f );
	void writeFloat( String name, float f );
	void writeDouble( double d );
	void writeDouble( String name, double d );
	void writeString( String text );
	void writeString( String name, String text );
	/**
	 * These overloads let the caller omit the name, the Type, or both.
	 */
	void writeObject( Object object ) throws IOException;
	void writeObject( String name, Object object ) throws IOException;
	void writeObject( Object object, Type type ) throws IOException;
	void writeObject( String name, Object object, Type type ) throws IOException;
	void writeNil();
	void writeArray( ArrayType type, Object array ) throws IOException;
}
