package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * This class represents an xpath query which selects nodes from an xml
 * document.
 */

public final class XPath {
	
	private String xpath;
	private NodeList nodes = new NodeList();
	
	/**
	 * Constructs a xpath query from the expression provided. An xpath expression is a
	 * path describing how to locate elements and attributes within an xml document. A xpath consists of one more more locations steps separated by '/'. For example Body/Build/App represents a path to an element called App contained within Build which is in turn contained within Body. Each location step may be any of the follow:<br><br>
	 * <i>element name</i> such as People identifies any node with the name People<br>
	 * <i>*</i> identifies all child elements<br>
	 * <i>..</i> and <i>.</i> identify the parent and the current node<br>
	 * <i>@*</i> identifies all attributes of an element<br>
	 * <i>@<i>attribute name</i></i> identifies the attribute with the given name<br>
	 * <i>name[@...]</i>, <i>name[text...]</i> and <i>name[...]</i> select elements
	 * by attribute, by text or by index<br>
	 * an empty step, as in //, searches all levels below the current node
	 */
	
	public XPath( String xpath ) throws XPathException {
		// The trimmed form is parsed and returned by toString.
		this.xpath = xpath.trim();
		try {
			Lex lex = new Lex( this.xpath, "/", 19 );
			// A leading '/' adds a root step, making the path absolute.
			if ( lex.peek() == '/' ) {
				addNode( new RootNode() );
				lex.read();
			}
			if ( !lex.eof() ) {
				String name = lex.readToken();
				addNode( name );
				while( !lex.eof() ) {
					// A "/" token comes from the empty step in "//" and has already used up its
					// separator, so no extra '/' is read.
					if ( !name.equals( "/" ))
						lex.readChar('/');
					name = lex.readToken();
					addNode( name );
				}
			}
		}
		catch( IOException e ) {
			throw new XPathException( e.toString() );
		}
	}
	
	public String toString() {
		return xpath;
	}
	
	private void addNode( String name ) throws XPathException {
		// Order matters: "@*" must be tested before "@", and "[@" and "[text" before a plain '[',
		// or the more general case would take them.
		if ( name.equals( ".." ))
			addNode( new ParentNode() );
		else if ( name.equals( "." ))
			addNode( new CurrentNode() );
		else if ( name.equals( "/" ))
			addNode( new WildNode() );
		else if ( name.equals( "*" ))
			addNode( new AllNode() );
		else if ( name.equals( "@*" ))
			addNode( new AllAttributesNode() );
		else if ( name.startsWith( "@" ))
			addNode( new AttributeNode( name ));
		else if ( name.indexOf( "[@" ) != -1 )
			addNode( new AttributePredicate( name ));
		else if ( name.indexOf( "[text" ) != -1 )
			addNode( new TextPredicate( name ));
		else if ( name.indexOf('[') != -1 )
			addNode( new IndexPredicate( name ));
		else
			addNode( new NameNode( name ));
	}
	
	/**
	 * Steps are kept in order; each step finds the following one as its next sibling in this list.
	 */
	void addNode( Node node ) {
		nodes.append( node );
	}
	
	Attribute getAttribute( Element parent ) {
		// Only the first match is returned, but the whole path is still evaluated.
		return getAttributes( parent ).first();
	}
	
	Attributes getAttributes( Element parent ) {
		NodeList list = new NodeList();
		((XPathNode)nodes.first).addNodes( parent, list );
		return new Attributes( list );
	}
	
	Element getElement( Parent parent ) {
		return getElements( parent ).first();
	}
	
	Elements getElements( Parent parent ) {
		NodeList list = new NodeList();
		((XPathNode)nodes.first).addNodes( parent, list );
		return new Elements( list );
	}
}
