/*
 * Processing instruction node of the form <?target content?>, which also serves as the DOM
 * ProcessingInstruction. It is built from a target and content or parsed from a Lex stream, and
 * write reassembles the markers around them. The DOM accessors map node name to target, and node
 * value and data to content, so DOM and native callers change the same fields.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.ProcessingInstruction;

public class Instruction extends Child implements ProcessingInstruction
{
	static final String START = "<?";
	static final String STOP = "?>";

	protected String target;
	protected String content;

	/** creates a new instruction */
	public Instruction( String target, String content )
	{
		this.target = target;
		this.content = content;
	}

	public Instruction( Instruction instruction )
	{
		target = instruction.target;
		content = instruction.content;
	}

	protected Instruction()
	{}

	protected Instruction( Parent parent )
	{
		super( parent );
	}

	/**
	 * Skips START, reads the first token as the target, and takes the rest of the text up to STOP
	 * as content.
	 */
	Instruction( Lex lex, Parent parent ) throws IOException
	{
		super( parent );
		lex.skip( START.length() );
		target = lex.readToken();
		content = lex.readToPattern( STOP, 3 );
	}

	public Object clone()
	{
		return new Instruction( this );
	}

	/** returns the target */
	public String getTarget()
	{
		return target;
	}

	/** sets to the target */
	public void setTarget( String target )
	{
		this.target = target;
	}

	/** returns the instruction's content */
	public String getContent()
	{
		return content;
	}

	/** sets to the instruction's content */
	public void setContent( String content )
	{
		this.content = content;
	}

	/**
	 * Writes a single space between target and content. Content is fetched through getContent, so
	 * a subclass that overrides it controls what is written.
	 */
	public void write( Writer writer, int level, INodeSelector selector, int options ) throws IOException
	{
		indent( writer, level );
		writer.write( START );
		writer.write( target );
		writer.write( ' ' );
		writer.write( getContent() );
		writer.write( STOP );
	}

	/*=============================================================================================
    W3C DOM
    =============================================================================================*/


 	public short getNodeType()
    {
        return Node.PROCESSING_INSTRUCTION_NODE;
	}

 	public String getNodeName()
    {
        // The DOM node name is the target, so setTarget also changes what getNodeName returns.
        return getTarget();
    }

	public String getNodeValue()
    {
    
		return getContent();
    }
    
	/**
	 * Node value and data are both aliases for content.
	 */
	public void setNodeValue( String value )
	{
		setContent( value );
    }
    
	public String getData()
    {
		return getContent();
    }
    
	public void setData( String data )
    {
		setContent( data );
    }
}
