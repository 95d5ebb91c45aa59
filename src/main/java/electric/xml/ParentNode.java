/*
 * XPath step that passes the node's parent on to the remaining steps.
 */
package electric.xml;

public class ParentNode extends XPathNode
{
	public void addNodes( Node node, NodeList nodes )
	{
		addNextNodes( ((Child)node).getParent(), nodes );
	}
}
