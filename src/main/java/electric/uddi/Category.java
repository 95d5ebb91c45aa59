package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * One keyedReference of a categoryBag: a name/value pair, optionally qualified by the tModelKey
 * of the taxonomy it belongs to.
 */
public final class Category implements ISerializable {
	private String name;
	private String value;
	private String tModelKey;
	
	public Category() {}
	
	public Category( String name, String value ){
		this.name = name;
		this.value = value;
	}
	
	public Category( String name, String value, String tModelKey ){
		this.name = name;
		this.value = value;
		this.tModelKey = tModelKey;
	}
	
	public String toString(){
		return "Category( name: "+name+", value: "+value+", tModelKey: "+tModelKey+" )";
	}

	/**
	 *  checks that name and value are the same and, when both are set,
	 *  that the tModelKeys match ignoring case
	 */
	public boolean equals( Object object ){
		if( (object instanceof Category) == false )
			return false;

		Category category = (Category)object;		
		if( (tModelKey != null) && (category.tModelKey != null) ){
			if( tModelKey.toLowerCase().equals( category.tModelKey.toLowerCase() ) == false )
				return false;
		}
		
		return (name.equals( category.name ) && value.equals( category.value ) );
	}
	
	public int hashCode(){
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
		writer = writer.writeElement( "keyedReference" );
		writer.writeAttribute( "keyName", name );
		writer.writeAttribute( "keyValue", value );
		
		// tModelKey is omitted when unset.
		if( tModelKey != null )
			writer.writeAttribute( "tModelKey", tModelKey );
	}

	public void read( IReader reader ) throws IOException {
		name = reader.readAttributeValue( "keyName" );
		value = reader.readAttributeValue( "keyValue" );
		tModelKey = reader.readAttributeValue( "tModelKey" );
	}

	/**
	 * Writes the categories as the keyedReferences of one categoryBag element.
	 */
	public static void writeList( IWriter writer, Category categories[] ) throws IOException {
		UDDIUtil.writeList( writer, "categoryBag", categories );
	}
}
