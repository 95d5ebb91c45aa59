/*
 * Collects find qualifier names in the order given and writes them into a find request.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The findQualifiers of a find_* request, each a name such as "exactNameMatch",
 * "caseSensitiveMatch", "sortByNameAsc" or "orAllKeys".
 */
public final class Qualifier
	{
	/**
	 * Starts empty and only grows, since no method removes a qualifier.
	 */
	private String qualifiers[] = new String[0];

	public Qualifier( String qualifier )
		{
		addQualifier( qualifier );
		}

	public void addQualifier( String qualifier )
		{
		qualifiers = (String[])ArrayUtil.addElement( qualifiers, qualifier );
		}

	/**
	 * Writes one findQualifiers element with a findQualifier child per name, in the order added.
	 */
	public void write( IWriter w ) throws IOException
		{
		UDDIUtil.writeStringList( w.writeElement( "findQualifiers" ), "findQualifier", qualifiers );
		}
	}
