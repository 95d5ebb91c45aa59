/*
 * Base for every node in this package. Each node records the NodeList it belongs to and its prev
 * and next neighbours, and NodeList keeps those three fields in step; the sibling setters and
 * remove delegate to that list. The DOM methods here return leaf defaults: no children, parent,
 * owner document or attributes, null names, and child-mutating calls that throw. getNode is the
 * hook through which sibling getters and NodeList.item unwrap a Selection to the node it stands
 * for.
 */
package electric.xml;

import java.io.Serializable;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;

public class Node implements Serializable, org.w3c.dom.Node
{
	/**
	 * Every leaf returns this same instance from getChildNodes, so anything appended to it would
	 * appear under all of them.
	 */
	private static final NodeList EMPTY_NODE_LIST = new NodeList(); 
	
	/**
	 * Owning list, or null when detached; NodeList sets and clears it together with prev and next.
	 */
	public NodeList list;
	public Node prev;
	public Node next;

	/** returns the node */
	public Node getNode()
	{
		// Returns this; Selection overrides it to return its wrapped node.
		return this;
	}

	/** returns the node's previous sibling node */
	public Node getPreviousSiblingNode()
	{
		// Both branches yield null when there is no previous node; otherwise the neighbour is
		// unwrapped through getNode.
		return prev == null ? prev : prev.getNode();
	}

	/** returns the node's next sibling node */
	public Node getNextSiblingNode()
	{
		return next == null ? null : next.getNode();
	}

	/** sets of the node's next sibling node */
	public void setNextSiblingNode( Node sibling )
	{
		// The node must already be in a list, since list is dereferenced. The sibling is detached
		// from any list it was in and linked right after this node.
		list.addSiblingNode( this, sibling );
	}

	/** sets of the node's previous sibling node */
	public void setPreviousSiblingNode( Node sibling )
	{
		// Same precondition as setNextSiblingNode; here the sibling is linked right before this
		// node.
		list.insertSiblingNode( this, sibling );
	}

	/** removes the node from its list */
	public boolean remove()
	{
		// Returns false when the node is in no list. NodeList.remove resets the node's list, prev
		// and next fields.
		if ( list != null )
		{
			list.remove( this );
			return true;
		}
		return false;
	}

	/*=============================================================================================
    W3C DOM
    =============================================================================================*/


 	public boolean hasAttributes()
    {
    	// The defaults below describe a node with no attributes, children, parent or owner
    	// document.
    	return false;
    }

    public String getLocalName()
    {
    	return null;
    }

    public boolean hasChildNodes()
    {
        return false;
    }
    
    public org.w3c.dom.NodeList getChildNodes()
    {
        return EMPTY_NODE_LIST;
    }
    
    public org.w3c.dom.Node getFirstChild()
    {
        return null;
    }
    
    public org.w3c.dom.Node getLastChild()
    {
        return null;
    }
    
    public org.w3c.dom.Node getParentNode()
    {
        return null;
    }
    
    public short getNodeType()
    {
        // 0 matches none of the DOM node type constants, so a plain Node reports no type.
        return 0;
    }
    
    public String getNodeName()
    {
            return null;
    }
    
    public String getNodeValue()
    {
        return null;
    }
    
    public void setNodeValue( String value )
    {
    }
    
    public String getNamespaceURI()
    {
        return null; 
    }
    
    public String getPrefix()
    {
        return null;
    }
    
    public void setPrefix( String prefix )
    {}
    
    public org.w3c.dom.Node getNextSibling()
    {
        return getNextSiblingNode();
    }
    
    public org.w3c.dom.Node getPreviousSibling()
    {
        return getPreviousSiblingNode();
    }
    
    public org.w3c.dom.Document getOwnerDocument()
    {
        return null;
    }
    
    public org.w3c.dom.Node appendChild( org.w3c.dom.Node node )
    {
        // Each child-mutating DOM call throws HIERARCHY_REQUEST_ERR, because a plain node holds no
        // children.
        throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "HIERARCHY_REQUEST_ERR" );
    }
    
    public org.w3c.dom.Node removeChild( org.w3c.dom.Node node )
    {
        throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "HIERARCHY_REQUEST_ERR" );
    }
    
    public org.w3c.dom.Node replaceChild( org.w3c.dom.Node node, org.w3c.dom.Node node2 )
    {
        throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "HIERARCHY_REQUEST_ERR" );
    }
    
    public org.w3c.dom.Node insertBefore( org.w3c.dom.Node node, org.w3c.dom.Node node2 )
    {
        throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "HIERARCHY_REQUEST_ERR" );
    }

    public org.w3c.dom.Node cloneNode( boolean deep )
    {
        // Yields null whatever the deep flag; it does not call clone.
        return null;
    }
    
    public void normalize()
    {
        ;
    }
            
    public NamedNodeMap getAttributes()
    {
        return null;
    }

    public boolean isSupported( String feature, String version )
    {
        // Only the feature name is checked, case-insensitively, and version is ignored, so "Core"
        // with any version returns true.
        if ( feature.equalsIgnoreCase( "core" ) )
            return true;
        return false;
    }

    /*=============================================================================================
    W3C DOM level 3
    =============================================================================================*/

    public String getBaseURI()
    {
        // The level 3 methods return null, false or 0, and setTextContent ignores its argument.
        return null;
    }

    public short compareDocumentPosition( org.w3c.dom.Node other )
    {
        return 0;
    }

    public String getTextContent()
    {
        return null;
    }

    public void setTextContent( String text )
    {
    }

    public boolean isSameNode( org.w3c.dom.Node other )
    {
        return false;
    }

    public String lookupPrefix( String namespace )
    {
        return null;
    }

    public boolean isDefaultNamespace( String namespace )
    {
        return false;
    }

    public String lookupNamespaceURI( String prefix )
    {
        return null;
    }

    public boolean isEqualNode( org.w3c.dom.Node other )
    {
        return false;
    }

    public Object getFeature( String feature, String version )
    {
        return null;
    }

    public Object setUserData( String key, Object data, org.w3c.dom.UserDataHandler handler )
    {
        return null;
    }

    public Object getUserData( String key )
    {
        return null;
    }
}
