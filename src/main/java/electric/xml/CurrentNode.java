package electric.xml;

/**
 * A path step that returns an element or a document itself.
 */
public class CurrentNode extends XPathNode
{
	@Override
	public void addNodes( Node node, NodeList nodes )
	{
		// Passes the context node unchanged to the next step.
		addNextNodes( node, nodes );
	}
}
