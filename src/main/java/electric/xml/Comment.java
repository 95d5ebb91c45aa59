package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

/**
 *   The Comment object is used to hold a comment
 */
public final class Comment extends CharacterData implements org.w3c.dom.Comment
{
	final static String START = "<!--";
	final static String STOP  = "-->";


	public Comment( String string )
	{
		super( string );
	}


	public Comment( Comment comment )
	{
		// The copy gets only the text and has no parent.
		super( comment.string );
	}


	Comment( Lex lex, Parent parent ) throws IOException
	{
		// The parent registers this comment before its text is parsed.
		super( parent );
		
		// read <!--
		lex.skip( START.length() );

		// read string until -->
		this.string = lex.readToPattern( STOP, 2 );
	}

	
	/**
	 * Returns a copy of this Comment.
	 */
	public Object clone()
	{
		return new Comment( this );
	}


	/**
	 *   Returns the value of this comment
	 */
	public String getString()
	{
		return string;
	}


	/**
	 *   Sets the value of this comment
	 */
	public void setString( String string )
	{
		this.string = string;
	}

	
	/**
	 * Writes this Comment object to a Writer.
	 *
	 * @param out   the Writer to write to.
	 * @param indent  the number of white spaces to indent
	 */
	public void write( Writer out, int indent, INodeSelector selector, int mode ) throws IOException
	{
		indent( out, indent );
		out.write( START );
		// Written without substitution, so the text must not contain "-->".
		out.write( string  );
		out.write( STOP   );
	}	
	
	
	public short getNodeType()
	{
		return Node.COMMENT_NODE;
	}
	
	
	public String getNodeName()
	{
		return "#comment";
	}
}
