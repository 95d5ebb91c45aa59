package electric.xml;

/**
 * A path step that returns children of an element.
 */
public class AllNode extends XPathNode
{
	@Override
	public void addNodes( Node node, NodeList nodes )
	{
		// The context node must be a Parent; only its elements go on to the next step.
		Parent parent = (Parent)node;
		Elements elements = parent.getElements();
		
		addNextNodes( elements, nodes );
	}
}
