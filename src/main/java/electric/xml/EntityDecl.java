/*
 * Keeps an <!ENTITY ...> declaration's text as a child node, parsed from a Lex stream or given
 * directly, and rewrites it wrapped in START and STOP.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

public final class EntityDecl extends Child
{
	static final String START = "<!ENTITY";
	static final String STOP = ">";

	private String content;

	/** creates a new entity declaration */
	public EntityDecl( String content )
	{
		this.content = content;
	}

	public EntityDecl( EntityDecl declaration )
	{
		content = declaration.content;
	}

	/**
	 * After skipping START, the text read up to STOP loses its final STOP.length() characters,
	 * leaving only the declaration body as content.
	 */
	EntityDecl( Lex lex, Parent parent ) throws IOException
	{
		super( parent );
		lex.skip( START.length() );
		String text = lex.readToPattern( STOP, 22 );
		int length = text.length()-STOP.length();
		content = text.substring( 0, length );
	}

	public Object clone()
	{
		return new EntityDecl( this );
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
	 * Output is START, content and STOP back to back, with nothing inserted between them.
	 */
	public void write( Writer writer, int level, INodeSelector selector, int options ) throws IOException
	{
		indent( writer, level );
		writer.write( START );
		writer.write( content );
		writer.write( STOP );
	}
}
