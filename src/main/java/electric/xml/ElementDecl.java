/*
 * Holds the text of an <!ELEMENT ...> declaration as a child node: it is parsed from a Lex stream
 * or set directly, and write puts the START and STOP markers back around it.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

public final class ElementDecl extends Child
{
	static final String START = "<!ELEMENT";
	static final String STOP = ">";

	private String content;

	/** creates a new element declaration */
	public ElementDecl( String content )
	{
		this.content = content;
	}

	public ElementDecl( ElementDecl declaration )
	{
		content = declaration.content;
	}

	/**
	 * Skips START, reads up to STOP, then drops the last STOP.length() characters so content keeps
	 * only what lay between the markers.
	 */
	ElementDecl( Lex lex, Parent parent ) throws IOException
	{
		super( parent );
		lex.skip( START.length() );
		String text = lex.readToPattern( STOP, 22 );
		int length = text.length()-STOP.length();
		content = text.substring( 0, length );
	}

	public Object clone()
	{
		return new ElementDecl( this );
	}

	/** returns the declaration's content */
	public String getContent()
	{
		return content;
	}

	/** sets to the declaration's content */
	public void setContent( String content )
	{
		this.content = content;
	}

	/**
	 * No space is added after START, so any separating whitespace must be part of content.
	 */
	public void write( Writer writer, int level, INodeSelector selector, int options ) throws IOException
	{
		indent( writer, level );
		writer.write( START );
		writer.write( content );
		writer.write( STOP );
	}
}
