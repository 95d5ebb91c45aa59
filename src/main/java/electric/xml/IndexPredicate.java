/*
 * XPath step of the form name[n] or [n] that selects one child element by position.
 */
package electric.xml;

public class IndexPredicate extends NameNode
{
	private int index;

	public IndexPredicate( String predicate ) throws XPathException
	{
		int start = predicate.indexOf( '[' );
		if ( start > 0 )
			setName( predicate.substring(0, start) );	
		int end = predicate.indexOf( ']' );
		if ( end == -1 )
			throw new XPathException( "missing ] in "+predicate );
			
		// The text between the brackets must be an integer, or Integer.parseInt throws
		// NumberFormatException.
		index = Integer.parseInt( predicate.substring( start+1, end ) );				
	}
	
	public void addNodes( Node node, NodeList nodes )
	{
		if ( name == null )
		{
			addNextNodes( ((Parent) node).getElementAt( index ), nodes );
		}
		else
		{
			// Counts only children matching namespace and name, starting at 1, so item[2] is the
			// second matching child; if fewer match, the loop ends and the exception below is
			// thrown.
			int i = 0;
			Elements elements = ((Parent)node).getElements();
			while ( elements.hasMoreElements() )
			{
				Element child = elements.next();
				if ( child.hasName(namespace,name) )				
				{
					i++;
					if ( i == index )
					{
						addNextNodes( child, nodes );
						return;
					}					
				}
			}
			throw new IndexOutOfBoundsException( index+" is an invalid index" );
		}
	}
}
