/*
 * Node wrapper whose getNode returns the wrapped node, so lists of selections yield the nodes
 * themselves.
 */
package electric.xml;

final class Selection extends Node
{
	private Node node;
	
	Selection( Node node )
	{
		this.node = node;
	}
	
	Selection( Selection selection )
	{
		node = selection.node;
	}

	public Object clone()
	{
		return new Selection( this );
	}
	
	public Node getNode()
	{
		return node;
	}
}
