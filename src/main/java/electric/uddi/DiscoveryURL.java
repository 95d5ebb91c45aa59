/*
 * Holds one discovery URL and its use type, and converts them to and from a discoveryURL element.
 * write creates the element under the given writer. read instead expects a reader already on that
 * element, taking the useType attribute before the text. writeList groups several URLs under a
 * single discoveryURLs wrapper, which is how a list of them is written.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A URL where a business's information can be found, written as element text with a useType
 * attribute such as "businessEntity".
 */
public final class DiscoveryURL implements ISerializable
	{
	private String url;
	private String useType;

	public DiscoveryURL( String url, String useType )
		{
		this.url = url;
		this.useType = useType;
		}

	@Override
	public void write( IWriter w ) throws IOException
		{
		IWriter discoveryURL = w.writeElement( "discoveryURL" );
		// The useType attribute is written only when it is set.
		if( useType != null )
			discoveryURL.writeAttribute( "useType", useType );
		discoveryURL.writeString( url );
		}

	@Override
	public void read( IReader r ) throws IOException
		{
		useType = r.readAttributeValue( "useType" );
		url = r.readString();
		}

	/**
	 * Writes the URLs inside one discoveryURLs element.
	 */
	public static void writeList( IWriter writer, DiscoveryURL urls[] ) throws IOException
		{
		UDDIUtil.writeList( writer, "discoveryURLs", urls );
		}
	}
