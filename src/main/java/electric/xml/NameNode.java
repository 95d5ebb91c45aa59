/*
 * XPath step that selects child elements by name, with an optional namespace prefix split off at
 * the last colon.
 */
package electric.xml;

public class NameNode extends XPathNode
{
	protected String namespace;
	protected String name;
	
	public NameNode()
	{}
	
	public NameNode( String name ) throws XPathException
	{
		setName( name );
	}
		
	/**
	 * Quotes are removed before splitting, so 'x:item' gives namespace x and name item; a name
	 * with no colon leaves namespace unchanged.
	 */
	public void setName( String name ) throws XPathException 
	{
		if ( name.startsWith("'") )
		{
			if ( !name.endsWith("'") )
				throw new XPathException( "missing quote in name" );
				
			name = name.substring( 1, name.length()-1 );
		}
		int colon = name.lastIndexOf( ':' );
		if ( colon != -1 )
		{
			this.namespace = name.substring( 0, colon );
			this.name = name.substring( colon+1 );
		}
		else
			this.name = name;
	}
	
	public void addNodes( Node node, NodeList nodes )
	{
		Elements elements = ((Parent)node).getElements( namespace, name );
		addNextNodes( elements, nodes );
	}
}
