/*
 * Document fragment node that holds children through Parent but writes nothing, since write has an
 * empty body.
 */
package electric.xml;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.DocumentFragment;

public final class Fragment extends Parent implements DocumentFragment
{
	public Fragment()
	{
	}

	public Fragment( Fragment fragment )
	{
		super( fragment );
	}

	public Object clone()
	{
		return new Fragment( this);
	}

	public void write( Writer writer, int level, INodeSelector selector, int options ) throws IOException
	{}

	public short getNodeType()
	{
		return Node.DOCUMENT_FRAGMENT_NODE;
	}

	public String getNodeName()
	{
		return "#document-fragment";
	}
}
