/*
 * Holds an overview document entry, language-tagged descriptions plus an optional URL, written as
 * an overviewDoc element. The Descriptions collection starts empty, so adding and removing need no
 * setup. read replaces it only when at least one description element is present, and otherwise
 * leaves the existing one.
 */
package electric.uddi;

import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Overview implements ISerializable {
	private Descriptions descriptions = new Descriptions();
	private String overviewURL;
	
	public Overview(){
	}
	
	public Overview( Description description, String overviewURL ){
		addDescription( description );
		this.overviewURL = overviewURL;
	}
	
	public String toString(){
		return "Overview( description: "+descriptions+", overviewURL: "+overviewURL+" )";
	}

	public void addDescription( Description description ){
		descriptions.addDescription( description );
	}
	
	public void removeDescription( String language ){
		descriptions.removeDescription( language );
	}
	
	public Descriptions getDescriptions(){
		return descriptions;
	}

	public void setDescriptions( Descriptions descriptions ){
		this.descriptions = descriptions;
	}

	public void setOverviewURL( String overviewURL ){
		this.overviewURL = overviewURL;
	}
	
	public String getOverviewURL(){
		return overviewURL;
	}
	
	public void write( IWriter writer ) throws IOException {
		// writer becomes the overviewDoc child, so descriptions and the URL nest under it; a null
		// URL produces no overviewURL element.
		writer = writer.writeElement( "overviewDoc" );		

		descriptions.write( writer );
		
		if( overviewURL != null )
			writer.writeString( "overviewURL", overviewURL );
	}

	public void read( IReader reader ) throws IOException {
		Elements elements = reader.readElements( "description" );
		if( elements.hasMoreElements() )
			descriptions = new Descriptions( elements );
		
		overviewURL = reader.readString( "overviewURL" );
	}
}
