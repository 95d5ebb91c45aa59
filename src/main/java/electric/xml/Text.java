/*
 * Character data node that writes its string with XML special characters replaced by entities,
 * unless raw is set. The parsing constructor reads up to the next '<' and may join that run onto
 * text already gathered in a buffer. splitText cuts the string and links the tail in as a new
 * sibling.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

public class Text extends CharacterData implements org.w3c.dom.Text
{
	/**
	 * Parallel arrays: the entity at index i replaces the character at index i.
	 */
	private static final char[] specials = { '&', '<', '>', '\'', '"' };
	private static final String[] substitutes = { "&amp;", "&lt;", "&gt;", "&apos;", "&quot;" };

	/** creates a new text object */
	public Text( String string )
	{
		super( string );
	}

	public Text( Text text )
	{
		super( text.string );
		// The copy keeps the raw flag, so a clone writes its text the same way.
		raw = text.raw;
	}

	Text( Lex lex, StringBuffer strbuf, Element parent ) throws IOException
	{
		super( parent );
		String value = lex.readToPattern( "<", 72 );
		// When strbuf is given, the text just read is appended to it and the buffer's full
		// contents become the string; the caller's buffer is changed as well.
		string = strbuf == null ? value : strbuf.append( value ).toString();
	}

	Text( Parent parent )
	{
		super( parent );
	}

	public Object clone()
	{
		return new Text( this );
	}

	/** returns the text string */
	public String getString()
	{
		return string;
	}

	/** sets the text string */
	public void setString( String str )
	{
		string = str;
	}

	/**
	 * When true, write outputs the string exactly as stored, without entity replacement.
	 */
	protected boolean raw;

	public void setRaw( boolean raw )
	{
		this.raw = raw;
	}

	public boolean getRaw()
	{
		return raw;
	}

	public void write( Writer writer, int level, INodeSelector selector, int options ) throws IOException
	{
		indent( writer, level );
		if ( raw )
			writer.write( string );
		else
			writeWithSubstitution( writer, string );
	}

	/**
	 * Linear search over the five specials; -1 means the character is written unchanged.
	 */
	private static int getSpecialIndex( char c )
	{
		for ( int i = 0; i < specials.length; i++ )
			if ( specials[i] == c )
				return i;
		return -1;
	}

	static void writeWithSubstitution( Writer writer, String content ) throws IOException
	{
		char[] chars = content.toCharArray();
		int pos = 0;
		for ( int i = 0; i < chars.length; i++ )
		{
			int index = getSpecialIndex( chars[i] );
			if (  index >= 0 )
			{
				// Plain runs between specials go out in one call, so "a<b" writes "a", "&lt;",
				// "b".
				if ( pos < i  )
					writer.write( chars, pos, i-pos );
				writer.write( substitutes[index] );
				pos = i+1;
			}
		}

		// Writes the tail after the last special, such as the "b" in "a<b"; a string with no
		// specials goes out here in a single call.
		if ( pos < chars.length )
			writer.write( chars, pos, chars.length-pos );
	}

	/*==============================================================================================
    W3C DOM
    =============================================================================================*/

 	public short getNodeType()
    {
        return Node.TEXT_NODE;
    }

 	public String getNodeName()
    {
        return "#text";
    }

 	public org.w3c.dom.Text splitText( int offset )
    {
        // Keeps the first offset characters and moves the rest into a new Text linked right after
        // this node, so "hello" split at 2 leaves "he" and adds "llo".
        String split = string.substring( offset );
        string = string.substring( 0, offset );
        Text newText = new Text( split );
        setNextSiblingChild( newText );
        return newText;
    }

 	public boolean isElementContentWhitespace()
    {
        return false;
    }

 	public String getWholeText()
    {
        return null;
    }

 	public org.w3c.dom.Text replaceWholeText( String content )
    {
        return null;
    }
}
