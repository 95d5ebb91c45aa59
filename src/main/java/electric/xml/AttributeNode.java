package electric.xml;

/**
 * A path step that specifies a name and returns that named attribute on
 * an element.
 */
public class AttributeNode extends NameNode
{
	public AttributeNode( String name )
	{
		// Drops the first character of the step and uses the rest as the attribute name.
		setName( name.substring( 1 ) );
	}
	
	@Override
	public void addNodes( Node node, NodeList nodes )
	{
		Element element = (Element)node;
		Attribute attribute = element.getAttributeObject( namespace, name );
		
		addNextNodes( attribute, nodes );
	}
}
