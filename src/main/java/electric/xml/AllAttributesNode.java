package electric.xml;

/**
 * A path step that returns all of the attributes of an element.
 */
public class AllAttributesNode extends XPathNode
{
	@Override
	public void addNodes( Node node, NodeList nodes )
	{
		// The context node must be an Element; anything else throws ClassCastException.
		Element element = (Element)node;
		Attributes attributes = element.getAttributeObjects();
		
		addNextNodes( attributes, nodes );
	}
}
