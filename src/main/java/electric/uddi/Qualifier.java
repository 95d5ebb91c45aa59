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
	private String qualifiers[] = new String[0];

	public Qualifier()
		{
		}

	public Qualifier( String qualifier )
		{
		addQualifier( qualifier );
		}

	public String toString()
		{
		StringBuffer buffer = new StringBuffer( "Qualifier(" );
		for( int i = 0; i < qualifiers.length; i++ )
			buffer.append( " " ).append( qualifiers[i] );
		buffer.append( " )" );
		return buffer.toString();
		}

	public void addQualifier( String qualifier )
		{
		qualifiers = (String[])ArrayUtil.addElement( qualifiers, qualifier );
		}

	public void removeQualifier( String qualifier )
		{
		qualifiers = (String[])ArrayUtil.removeElement( qualifiers, qualifier );
		}

	/**
	 * Returns the internal array itself.
	 */
	public String[] getQualifiers()
		{
		return qualifiers;
		}

	/**
	 * Writes one findQualifiers element with a findQualifier child per name, in the order added.
	 */
	public void write( IWriter w ) throws IOException
		{
		UDDIUtil.writeStringList( w.writeElement( "findQualifiers" ), "findQualifier", qualifiers );
		}
	}
