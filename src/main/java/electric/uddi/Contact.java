/*
 * Holds one contact: a person name, a use type, descriptions, and arrays of phones, emails and
 * addresses. It serializes them as a contact element. write emits useType as an attribute, then
 * descriptions, personName, phones, emails and addresses in that order, and read consumes them in
 * the same order. Each add or remove replaces a whole array with the one ArrayUtil returns, and
 * read replaces all three arrays.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Contact implements ISerializable
	{
	private String personName;
	private String useType;
	private Descriptions descriptions = new Descriptions();
	/**
	 * The three arrays start zero-length, so getters and write see no null on a fresh contact.
	 */
	private Phone[] phones = new Phone[0];
	private Email[] emails = new Email[0];
	private Address[] addresses = new Address[0];

	public Contact()
		{
		}

	public Contact( String name )
		{
		personName = name;
		}

	public String toString()
		{
		// Shows only the person name. Use type, phones, emails and addresses are left out.
		return "Contact( name: " + personName + " )";
		}

	public void setPersonName( String name )
		{
		personName = name;
		}

	public String getPersonName()
		{
		return personName;
		}

	public void setUseType( String useType )
		{
		this.useType = useType;
		}

	public String getUseType()
		{
		return useType;
		}

	public void addDescription( Description description )
		{
		descriptions.addDescription( description );
		}

	public void removeDescription( String language )
		{
		descriptions.removeDescription( language );
		}

	public Descriptions getDescriptions()
		{
		return descriptions;
		}

	public void setDescriptions( Descriptions descriptions )
		{
		this.descriptions = descriptions;
		}

	public void addPhone( Phone phone )
		{
		phones = (Phone[])ArrayUtil.addElement( phones, phone );
		}

	public void removePhone( Phone phone )
		{
		phones = (Phone[])ArrayUtil.removeElement( phones, phone );
		}

	public Phone[] getPhones()
		{
		// Like the other array getters, returns the held array itself, so changing its elements
		// changes this contact.
		return phones;
		}

	public void addEmail( Email email )
		{
		emails = (Email[])ArrayUtil.addElement( emails, email );
		}

	public void removeEmail( Email email )
		{
		emails = (Email[])ArrayUtil.removeElement( emails, email );
		}

	public Email[] getEmails()
		{
		return emails;
		}

	public void addAddress( Address address )
		{
		addresses = (Address[])ArrayUtil.addElement( addresses, address );
		}

	public void removeAddress( Address address )
		{
		addresses = (Address[])ArrayUtil.removeElement( addresses, address );
		}

	public Address[] getAddresses()
		{
		return addresses;
		}

	@Override
	public void write( IWriter w ) throws IOException
		{
		IWriter contact = w.writeElement( "contact" );
		// useType is optional and is only written when non-null.
		if( useType != null )
			contact.writeAttribute( "useType", useType );
		descriptions.write( contact );
		contact.writeString( "personName", personName );
		UDDIUtil.writeList( contact, phones );
		UDDIUtil.writeList( contact, emails );
		UDDIUtil.writeList( contact, addresses );
		}

	@Override
	public void read( IReader r ) throws IOException
		{
		useType = r.readAttributeValue( "useType" );
		Elements e = r.readElements( "description" );
		// With no description elements, the current descriptions are kept, while the three arrays
		// below are always replaced.
		if( e.hasMoreElements() )
			descriptions = new Descriptions( e );
		personName = r.readString( "personName" );
		// Each array is rebuilt by UDDIUtil from all child readers with the matching element name.
		phones = (Phone[])UDDIUtil.readList( r.getReaders( "phone" ), Phone.class );
		emails = (Email[])UDDIUtil.readList( r.getReaders( "email" ), Email.class );
		addresses = (Address[])UDDIUtil.readList( r.getReaders( "address" ), Address.class );
		}
	}
