package electric.xml;

/**
 * An xpath node represents a step of an xpath statement. Selected
 * nodes are wrapped in an instance of Selection and added to the list.
 */

public abstract class XPathNode extends Node {
	
	XPathNode next() {
		// The next step is the next sibling node; it is null on the last step.
		return (XPathNode)getNextSiblingNode();
	}
	
	/**
	 * adds the nodes matching the steps held by this node to the list
	 */
	
	public abstract void addNodes( Node parent, NodeList list );

	/**
	 * adds the node passed if this node holds no further steps, otherwise it
	 * calls upon the next step to add the node
	 */

	void addNextNodes( Node node, NodeList list ) {
		// A null node ends this branch, so a step that finds nothing adds nothing.
		if ( node == null )
			return;
		XPathNode next = next(); 
		if ( next == null )
			list.append( new Selection( node ));
		else
			next.addNodes( node, list );
	}
	
	/**
	 * adds the nodes passed if this node holds no further steps, otherwise it
	 * calls upon the next step to add the nodes
	 */

	void addNextNodes( Nodes nodes, NodeList list ) {
		XPathNode next = next();
		// On the last step each node is wrapped in a Selection and collected.
		if ( next == null ) {
			while( nodes.hasMoreElements() )
				list.append( new Selection( nodes.nextNode() ));
		}
		else {
			// Otherwise each node becomes the parent for the next step, and all branches append to
			// the same list.
			while( nodes.hasMoreElements() )
				next.addNodes( nodes.nextNode(), list );
		}
	}
}
