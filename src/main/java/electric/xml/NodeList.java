/*
 * Doubly linked list of Node, tracked by first and last. The links live in the nodes themselves
 * (list, prev, next), so a node sits in at most one list, and every insertion first calls
 * node.remove() to detach it. The same class serves as a DOM NodeList, with positional access by
 * walking the chain, and as a NamedNodeMap, looking nodes up by name through INamed or IQNamed
 * casts.
 */
package electric.xml;

import electric.util.INamed;
import electric.util.IQNamed;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;

public final class NodeList implements Serializable, org.w3c.dom.NodeList, NamedNodeMap
{
	public Node first;
	public Node last;

	/** returns whether the list is empty */
	public boolean isEmpty()
	{
		return first == null;
	}

	/** returns the named node (case sensitive) */
	private Node getNode( String name )
	{
		// Linear scan for the first match; every node passed over must implement INamed, or the
		// cast throws ClassCastException.
		Node current = first;
		while ( current != null )
		{
			if ( ((INamed)current).getName().equals(name) )
				return current;
			current = current.next;
		}
		return null;
	}

	/** returns the named node (case sensitive) */
	private Node getNode( String namespace, String name )
	{
		Node current = first;
		while ( current != null )
		{
			// A null namespace matches any namespace; name must be non-null because equals is
			// called on it.
			if (  name.equals( ((IQNamed)current).getName() )  &&
						( namespace == null || namespace.equals(((IQNamed)current).getNamespace()) ) )
				return current;
			current = current.next;
		}
		return null;
	}

	/** appends the node to the end of the list */
	public void append( Node node )
	{
		// Detaching first means a node already in this list is moved to the end rather than linked
		// twice.
		node.remove();
		node.list = this;
		node.prev = last;
		if ( first == null )
			first = node;
		else
			last.next = node;
		last = node;
	}

	/** removes the node, which is left in no list */
	public void remove( Node node )
	{
		// Patches the neighbours or first and last; no membership check is made, so the node must
		// belong to this list.
		if ( node.prev == null )
			first = node.next;
		else
			node.prev.next = node.next;
		if ( node.next == null )
			last = node.prev;
		else
			node.next.prev = node.prev;
		node.list = null;
		node.prev = null;
		node.next = null;
	}

	/** replaces original with replacement */
	public void replace( Node original, Node replacement )
	{
		// The replacement is detached first. original is left in no list afterwards.
		replacement.remove();
        replacement.list = this;
		if ( original.prev == null )
			first = replacement;
		else
			original.prev.next = replacement;
		if ( original.next == null )
			last = replacement;
		else
			original.next.prev = replacement;
		// If replacement was a neighbour of original, remove() has already updated original's
		// links, so the splice uses the current neighbours; for example, in A,B replacing A with B
		// leaves just B.
		replacement.prev = original.prev;
		replacement.next = original.next;
		original.list = null;
		original.prev = null;
		original.next = null;
	}

	/** add the node as a sibling to the the list, after sibling */
	public void addSiblingNode( Node sibling, Node node )
	{
		// Example: in A,B with sibling A, node N gives A,N,B; with sibling B, N becomes the new
		// last.
		node.remove();
		node.list = this;
		node.next = sibling.next;
		node.prev = sibling;
		if ( sibling.next == null )
			last = node;				 
		else
			sibling.next.prev = node;
		sibling.next = node;
	}

	/** insert the node as a sibling to the the list, before sibling */
	public void insertSiblingNode( Node sibling, Node node )
	{
		// Example: in A,B with sibling A, node N becomes the new first, giving N,A,B.
		node.remove();
		node.list = this;
		node.prev = sibling.prev;
		node.next = sibling;
		if ( sibling.prev == null )
			first = node;
		else
			sibling.prev.next = node;            
		sibling.prev = node;
	}

	/*=============================================================================================
    W3C DOM
    =============================================================================================*/

	public int size()
	{
		// Counts by walking the chain, so size and getLength take time proportional to the length
		// of the list.
		int size = 0;
		Node node = first;
		while ( node != null )
		{
			size++;
			node = node.next;
		}
		return size;
	}

	public void clear()
	{
		// Every node is unlinked and left in no list.
		Node node = first;
		while ( node != null )
		{
			Node next = node.next;
			node.list = null;
			node.prev = null;
			node.next = null;
			node = next;
		}
		first = null;
		last = null;
	}
	
	public int getLength()
	{
		return size();
	}
	
	public org.w3c.dom.Node item( int i )
	{
		// Walks i links and returns null for a negative i or one past the end, for example item(3)
		// on a two-node list; a found node is unwrapped through getNode.
		if ( i < 0 )
			return null;
		Node node = first;
		for ( int j = 0; j < i; j++ )
		{
			if ( node == null )
				return null;
			node = node.next;
		}

		return node == null ? null : node.getNode();
	}
	
	public org.w3c.dom.Node getNamedItem( java.lang.String name )
	{
		return getNode( name );
	}
	
 	public org.w3c.dom.Node setNamedItem( org.w3c.dom.Node node )
    {
        // Replaces the first node whose name equals the new node's DOM node name and returns the
        // old one; otherwise appends and returns null. node must be an electric.xml.Node for the
        // casts to succeed.
        Node replaceThis = getNode( node.getNodeName() );
        if ( replaceThis == null )
        {
            append( (Node) node );
            return null;
        }
        replace( replaceThis, (Node)node );
        return replaceThis;
    }
    
 	public org.w3c.dom.Node removeNamedItem( String name )
    {
        // Returns the detached node, or null when no node has that name.
        Node node = getNode( name );
        if ( node != null )
            node.remove();
        return node;
    }
    
    public org.w3c.dom.Node getNamedItemNS( String namespace, String name )
    {
        return getNode( namespace, name );
    }
    
    public org.w3c.dom.Node setNamedItemNS( org.w3c.dom.Node node )
    {
        // Matches by namespace URI and local name; a null URI matches any namespace, as in
        // getNode.
        Node replaceThis = getNode( node.getNamespaceURI(), node.getLocalName() );
        if ( replaceThis == null )
        {
            append( (Node) node );
            return null;
        }
        replace( replaceThis, (Node)node );
        return replaceThis;
    }
    
    public org.w3c.dom.Node removeNamedItemNS( String namespace, String name )
    {
        Node node = getNode( namespace, name );
        if ( node != null )
            node.remove();
        return node;
    }

}
