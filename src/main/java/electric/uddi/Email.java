/*
 * Holds an email address and an optional use type. They map to an email element whose text is the
 * address and whose useType attribute is written only when set; read reverses this.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Email implements ISerializable
	{
	private String address;
	private String useType;

	public Email()
		{
		}

	public Email( String address )
		{
		this.address = address;
		}

	public String toString()
		{
		return "Email( address: " + address + ", useType: " + useType + " )";
		}

	public void setAddress( String address )
		{
		this.address = address;
		}

	public String getAddress()
		{
		return address;
		}

	public void setUseType( String useType )
		{
		this.useType = useType;
		}

	public String getUseType()
		{
		return useType;
		}

	@Override
	public void write( IWriter w ) throws IOException
		{
		IWriter email = w.writeElement( "email" );
		if( useType != null )
			email.writeAttribute( "useType", useType );
		email.writeString( address );
		}

	@Override
	public void read( IReader r ) throws IOException
		{
		useType = r.readAttributeValue( "useType" );
		// The address is the element's own text content, where write put it.
		address = r.readString();
		}
	}
