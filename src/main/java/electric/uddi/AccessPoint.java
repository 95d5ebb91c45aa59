/*
 * Holds the URL and its type for one accessPoint element. write creates that element under the
 * given writer. read instead expects a reader for the element itself, taking the URLType attribute
 * first and then the element text.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The address at which a binding's service is reached, written as element text with a URLType
 * attribute such as "http", "https", "mailto", "ftp", "fax", "phone" or "other".
 */
public final class AccessPoint implements ISerializable
	{
	private String url;
	private String urlType;

	/**
	 * Leaves both fields null until read sets them.
	 */
	public AccessPoint()
		{
		}

	public AccessPoint( String url, String urlType )
		{
		this.url = url;
		this.urlType = urlType;
		}

	public String getURL()
		{
		return url;
		}

	@Override
	public void write( IWriter w ) throws IOException
		{
		IWriter accessPoint = w.writeElement( "accessPoint" );
		// The URLType attribute is written only when it is set.
		if( urlType != null )
			accessPoint.writeAttribute( "URLType", urlType );
		accessPoint.writeString( url );
		}

	@Override
	public void read( IReader r ) throws IOException
		{
		urlType = r.readAttributeValue( "URLType" );
		url = r.readString();
		}
	}
