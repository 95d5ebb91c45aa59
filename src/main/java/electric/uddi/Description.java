/*
 * Holds one text with one language and writes it as a description element. The language goes into
 * the xml:lang attribute. Equality requires both language and text to match.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Description
	{
	/**
	 * Starts empty, and write omits xml:lang for an empty language. The one-argument constructor
	 * uses DEFAULT_LANGUAGE instead.
	 */
	private String language = "";
	private String text = "";

	public Description()
		{
		}

	public Description( String text )
		{
		this.text = text;
		this.language = DEFAULT_LANGUAGE;
		}

	public Description( String text, String language )
		{
		this.text = text;
		this.language = language;
		}

	public String toString()
		{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "(xml:lang=" );
		buffer.append( language );
		buffer.append( ")" );
		buffer.append( text );
		return buffer.toString();
		}

	public boolean equals( Object o )
		{
		if( o instanceof Description == false )
			return false;

		Description description = (Description)o;

		if( !ArrayUtil.equals( language, description.language ) )
			return false;

		if( !ArrayUtil.equals( text, description.text ) )
			return false;

		return true;
		}

	public void setLanguage( String language )
		{
		this.language = language;
		}

	public String getLanguage()
		{
		return language;
		}

	public void setText( String text )
		{
		this.text = text;
		}

	public String getText()
		{
		return text;
		}

	public void write( IWriter w ) throws IOException
		{
		IWriter description = w.writeElement( "description" );
		// language must not be null here, because length() is called on it. For example, new
		// Description("hi") writes xml:lang="en" with text hi.
		if( language.length() > 0 )
			description.writeAttribute( "xml:lang", language );
		description.writeString( text );
		}

	public static final String DEFAULT_LANGUAGE = "en";
	}
