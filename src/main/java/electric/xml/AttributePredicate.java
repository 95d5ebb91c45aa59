package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * A path predicate that filters for attributes against some criteria.
 */
public class AttributePredicate extends NameNode
{
	// key/value pair used for filtering
	private String key;
	private String value;
	

	/**
	 * Constructs a new <code>AttributePredicate</code> from the specified path
	 * step.
	 *
	 * @exception XPathException thrown if the path step is incorrect
	 */
	public AttributePredicate( String step ) throws XPathException
	{
		try
		{
			// trim off filter criteria
			int start = step.indexOf( '[' );

			// With nothing before "[", no name is set and any element child can match.
			if (start > 0)
			{
				// set step name
				setName( step.substring( 0, start ) );
			}

			// extract key/value pair
			Lex lex = new Lex( step.substring( start + 2 ), "=", 1 );
			// Reuses attribute parsing, so the value in the predicate must be quoted.
			Attribute attribute = new Attribute( lex, null );
			lex.readChar( ']' );

			// save key/value pair
			key = attribute.getName();
			value = attribute.getValue();
		}
		catch (IOException e)
		{
			throw new XPathException( e.toString() );
		}
	}

	@Override
	public void addNodes( Node node, NodeList nodes )
	{
		NodeList selections = new NodeList();
		Parent parent = (Parent)node;
		Elements elements = parent.getElements();
		
		while (elements.hasMoreElements() == true)
		{
			Element element = elements.next();
			String attributeValue = element.getAttributeValue( key );
			if (value.equals( attributeValue ) == true)
			{
				// A match must also have the step name when one was given.
				if ((name == null) || (element.hasName( namespace, name ) == true))
					selections.append( new Selection( element ) );
			}
		}

		addNextNodes( new Nodes( selections ), nodes  );
	}
}
