/*
 * Summarizes another business as seen from a relationship: its key, name and descriptions, plus
 * the Identifier relationships shared with it. The two-argument constructor takes these from a
 * Business and adds one relationship, and addRelationship grows the array by one on each call.
 * write emits a relatedBusinessInfo element, adding sharedRelationships only when the array is
 * non-empty, and read takes the fields back from that layout.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Information about a business's relationship with another business,
 * including relationship types.
 */
public final class RelatedBusinessInfo implements ISerializable, INamed {
	private String businessKey = "";
	private String name;
	private Descriptions descriptions = new Descriptions();
	private Identifier[] relationships = new Identifier[0];

	public RelatedBusinessInfo() {}
	
	public RelatedBusinessInfo( Business business, Identifier relationship ){
		this.businessKey = business.getBusinessKey();
		this.name = business.getName();
		this.descriptions = business.getDescriptions();
		addRelationship( relationship );
	}
	
	public String toString(){
		try {
			IWriter writer = new LiteralWriter( new Element( "relatedBusinessInfo" ) );
			write( writer );
			// The wrapper given to LiteralWriter is itself named relatedBusinessInfo; write adds a
			// second element of that name inside it, and this returns a child of the wrapper
			// rather than the wrapper.
			return writer.getElement().getElementAt( 1 ).toString();
		} catch( IOException exception ){
			return exception.toString();
		}
	}
	
	/**
	 * checks that businessKey, name and descriptions are equal
	 */
	public boolean equals( Object object ){
		if( (object instanceof RelatedBusinessInfo) == false )
			return false;
	
		RelatedBusinessInfo relatedBusinessInfo = (RelatedBusinessInfo)object;
	
		// Relationships are not compared, so two infos for the same business with different
		// relationship lists are equal; name must be non-null on this side.
		return ((businessKey.equals( relatedBusinessInfo.businessKey )) && (name.equals( relatedBusinessInfo.name )) && (descriptions.equals( relatedBusinessInfo.descriptions )));
	}
	
	public String getBusinessKey(){
		return businessKey;
	}
	
	public String getName(){
		return name;
	}
	
	public Descriptions getDescriptions(){
		return descriptions;
	}
	
	public Identifier[] getRelationships(){
		return relationships;
	}
	
	public void addRelationship( Identifier relationship ){
		relationships = (Identifier[])ArrayUtil.addElement( relationships, relationship );
	}
	
	public void write( IWriter writer ) throws IOException {
		writer = writer.writeElement( "relatedBusinessInfo" );
		writer.writeString( "businessKey", businessKey );
		writer.writeString( "name", name );
		
		descriptions.write( writer );
		
		// An empty relationships array yields no sharedRelationships element at all, rather than
		// an empty one.
		if( relationships.length > 0 )
			UDDIUtil.writeList( writer, "sharedRelationships", relationships );
	}

	public void read( IReader reader ) throws IOException {
		businessKey = reader.readString( "businessKey" );
		name = reader.readString( "name" );
		
		Elements elements = reader.readElements( "description" );
		if( elements.hasMoreElements() )
			descriptions = new Descriptions( elements );

		// Any existing relationships are replaced by the list read from sharedRelationships.
		relationships = (Identifier[])UDDIUtil.readList( reader.getReader( "sharedRelationships" ),  Identifier.class );
	}

}
