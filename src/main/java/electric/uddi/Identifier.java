/*
 * Models one keyed reference, a name and value with an optional tModel key, serialized as a
 * keyedReference element carrying the three as attributes. write skips tModelKey when it is null;
 * read takes all three attributes back. equals and hashCode rest on name and value, and the static
 * helpers pass arrays to UDDIUtil under identifierBag.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Identifier implements ISerializable {
	private String name;
	private String value;
	private String tModelKey;
	
	public Identifier() {}
	
	public Identifier( String name, String value ){
		this.name = name;
		this.value = value;
	}
	
	public Identifier( String name, String value, String tModelKey ){
		this.name = name;
		this.value = value;
		this.tModelKey = tModelKey;
	}
	
	public String toString(){
		return "Identifier( name: "+name+", value: "+value+", tModelKey: "+tModelKey+" )";
	}

	/**
	 *  checks that name and value are the same and, when both are set,
	 *  that the tModelKeys match ignoring case
	 */
	public boolean equals( Object object ){
		if( (object instanceof Identifier) == false )
			return false;

		Identifier identifier = (Identifier)object;		
		// A null tModelKey on either side acts as a wildcard: ("a","1",null) equals
		// ("a","1","uuid:X"); only two set keys are compared, after lowercasing both.
		if( (tModelKey != null) && (identifier.tModelKey != null) ){
			if( tModelKey.toLowerCase().equals( identifier.tModelKey.toLowerCase() ) == false )
				return false;
		}
		
		// Name and value must be non-null on this side, or this throws NullPointerException.
		return (name.equals( identifier.name ) && value.equals( identifier.value ) );
	}
	
	public int hashCode(){
		// Leaves out tModelKey, so Identifiers that equals treats as the same, even with differing
		// key case or a missing key, still hash alike.
		return name.hashCode() + value.hashCode();
	}
	
	public void setName( String name ){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public void setValue( String value ){
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
	
	public void setTModelKey( String tModelKey ){
		this.tModelKey = tModelKey;
	}

	public String getTModelKey(){
		return tModelKey;
	}
	
	public void write( IWriter writer ) throws IOException {	
		// writer is reassigned to the child writer so the attributes land on keyedReference, not
		// on the parent element.
		writer = writer.writeElement( "keyedReference" );
		writer.writeAttribute( "keyName", name );
		writer.writeAttribute( "keyValue", value );
		
		if( tModelKey != null )
			writer.writeAttribute( "tModelKey", tModelKey );
	}

	public void read( IReader reader ) throws IOException {
		name = reader.readAttributeValue( "keyName" );
		value = reader.readAttributeValue( "keyValue" );
		tModelKey = reader.readAttributeValue( "tModelKey" );
	}


	public static void writeList( IWriter writer, Identifier identifiers[] ) throws IOException {
		UDDIUtil.writeList( writer, "identifierBag", identifiers );
	}
	
	public static Identifier[] readList( IReader reader ){
		return (Identifier[])UDDIUtil.readList( reader, Identifier.class );
	}

}
