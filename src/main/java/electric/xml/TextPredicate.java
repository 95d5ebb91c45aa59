package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * a text predicate identifies those elements who's text matches a specified value,
 * these are given with this format: [text="value"]
 */

public class TextPredicate extends NameNode {
	
	private String text;

	public TextPredicate( String predicate ) throws XPathException {
		try {
			int start = predicate.indexOf('['); 
			// Only a name before '[' is kept; a predicate starting with '[' leaves name null, so
			// any element name can match.
			if ( start > 0 )
				setName( predicate.substring( 0, start ));
			// Parsing starts after '[', reading text="value" as an attribute pair and then
			// requiring the closing ']'.
			Lex lex = new Lex( predicate.substring(start+1), "=", 1 );
			Attribute attribute = new Attribute( lex, null );
			lex.readChar( ']' );
			text = attribute.getValue();
		}
		catch( IOException e ) {
			throw new XPathException( e.toString() );
		}
	}
	
	/**
	 * adds the child elements whose trimmed text matches to the list, then
	 * passes them on to the next step
	 */

	public void addNodes( Node parent, NodeList list ) {		
		NodeList selected = new NodeList();
		Elements elements = ((Parent)parent).getElements();
		while( elements.hasMoreElements() ) {
			Element element = elements.next();
			String text = element.getTextString();
			// Elements with null text never match; surrounding whitespace in the element text is
			// ignored.
			if ( text != null && this.text.equals( text.trim()) )
				if ( name == null || element.hasName( namespace, name ))
					selected.append( new Selection( element ));
		}
		// All matches go to the next step together.
		addNextNodes( new Nodes( selected ), list );
	}
}
