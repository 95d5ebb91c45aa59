/*
 * Represents a phone number with an optional use type, serialized as a phone element whose text is
 * the number and whose useType attribute appears only when set.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Phone implements ISerializable {
	private String number;
	private String useType;
	
	public Phone() {}
	
	public Phone( String number ){
		this.number = number;
	}
	
	public String toString(){
		return "Phone( number: "+number+", useType: "+useType+" )";
	}
	
	public void setNumber( String number ){
		this.number = number;
	}
	
	public String getNumber(){
		return number;
	}
	
	public void setUseType( String useType ){
		this.useType = useType;
	}
	
	public String getUseType(){
		return useType;
	}
	
	public void write( IWriter writer ) throws IOException {
		writer = writer.writeElement( "phone" );
		
		if( useType != null )
			writer.writeAttribute( "useType", useType );
		
		writer.writeString( number );		
	}

	public void read( IReader reader ) throws IOException {
		// Mirrors write: the attribute first, then the element text as the number.
		useType = reader.readAttributeValue( "useType" );
		number = reader.readString();
	}
}
