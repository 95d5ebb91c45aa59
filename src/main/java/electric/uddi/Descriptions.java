/*
 * Keeps descriptions in a Hashtable keyed by language. There is at most one description per
 * language, and adding another with the same language replaces the earlier one. Instances are
 * built from parsed description elements, searched by language, and written back by writing each
 * stored description in turn.
 */
package electric.uddi;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Descriptions
	{
	/**
	 * Hashtable rejects null keys, so adding a Description whose language is null throws
	 * NullPointerException.
	 */
	private Hashtable descriptions = new Hashtable();

	public Descriptions()
		{
		}

	public Descriptions( Description description )
		{
		descriptions.put( description.getLanguage(), description );
		}

	public Descriptions( Elements e )
		{
		e.reset();

		while( e.hasMoreElements() )
			{
			Element element = e.next();

			// A missing lang attribute becomes the empty language, which matches a
			// default-constructed Description.
			String language = element.getAttributeValue( "lang" );
			if( language == null )
				language = "";

			descriptions.put( language, new Description( element.getTextString(), language ) );
			}
		}

	@Override
	public boolean equals( Object o )
		{
		if( o instanceof Descriptions == false )
			return false;
		Descriptions descriptions = (Descriptions)o;
		return this.descriptions.equals( descriptions.descriptions );
		}

	@Override
	public String toString()
		{
		StringBuffer buffer = new StringBuffer();
		Enumeration e = descriptions.elements();
		while( e.hasMoreElements() )
			{
			if( buffer.length() > 0 )
				buffer.append( ", " );
			buffer.append( e.nextElement() );
			}
		return buffer.toString();
		}

	public void addDescription( Description description )
		{
		descriptions.put( description.getLanguage(), description );
		}

	public Description getDescription( String language )
		{
		return (Description)descriptions.get( language );
		}

	public Description getDescription()
		{
		// Prefers English. Otherwise it returns whichever entry the enumeration yields first, and
		// with no entries nextElement throws NoSuchElementException.
		Description description = getDescription( "en" );
		if( description != null )
			return description;
		return (Description)descriptions.elements().nextElement();
		}

	public Enumeration getDescriptions()
		{
		return descriptions.elements();
		}

	public Description removeDescription( String language )
		{
		return (Description)descriptions.remove( language );
		}

	public int size()
		{
		return descriptions.size();
		}

	public void write( IWriter w ) throws IOException
		{
		// Hashtable enumeration order is not tied to insertion order, so descriptions can be
		// written in any order.
		Enumeration e = descriptions.elements();
		while( e.hasMoreElements() )
			((Description)e.nextElement()).write( w );
		}
	}
