/*
 * Wraps one Identifier, so that categories and identifiers share the keyedReference format.
 * Writing, reading, equals and hashCode all delegate to it, so two categories are equal exactly
 * when their identifiers are.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * One keyedReference of a categoryBag. It is written, read and compared as the Identifier it holds.
 */
public final class Category implements ISerializable {
	/**
	 * Starts as an empty Identifier so that read has an instance to fill.
	 */
	private Identifier reference = new Identifier();

	public Category() {}

	/**
	 * The three strings are passed to Identifier in this order: name, value, tModelKey.
	 */
	public Category( String name, String value, String tModelKey ){
		reference = new Identifier( name, value, tModelKey );
	}

	public boolean equals( Object object ){
		if( (object instanceof Category) == false )
			return false;

		return reference.equals( ((Category)object).reference );
	}

	public int hashCode(){
		return reference.hashCode();
	}

	public void write( IWriter writer ) throws IOException {
		reference.write( writer );
	}

	public void read( IReader reader ) throws IOException {
		reference.read( reader );
	}

	/**
	 * Writes the categories as the keyedReferences of one categoryBag element.
	 */
	public static void writeList( IWriter writer, Category categories[] ) throws IOException {
		UDDIUtil.writeList( writer, "categoryBag", categories );
	}
}
