package electric.xml;

/**
 * a wild node identifies all nodes whose name matches that of the next node,
 * no matter how many levels down they may be. the next step in the path can
 * be another WildNode which adds another level of searching. a wild node
 * cannot be the final step in the path.
 */

public class WildNode extends XPathNode {

	/**
	 * applies the next step to the parent and, recursively, to every
	 * descendant element
	 */

	public void addNodes( Node parent, NodeList list ) {
		XPathNode next = next();
		if ( next == null )
			throw new XPathException( "// cannot be at the end of an XPath expression" );
		// The next step runs at this level before any descendants, so parent matches come before
		// deeper ones.
		next.addNodes( parent, list );
		Elements elements = ((Parent)parent).getElements();
		// Recurses through every child element, so all levels below are searched.
		while( elements.hasMoreElements() )
			addNodes( elements.next(), list );
	}
}
