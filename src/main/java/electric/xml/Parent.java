/*
 * Keeps the ordered child list for nodes that contain other nodes, and sets each child's parent
 * link as children are added or replaced. Lookups scan direct children only, matching elements by
 * local name and by namespace or prefix through Element.hasName, and wrap results in Selection
 * nodes for Elements. parseChildren drives parsing: it peeks at the next markup and builds the
 * matching node type with this as parent. It returns at an end tag, at end of input or at a ']'
 * inside a DocType, leaving that text for the caller to consume.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * The base class of the nodes that hold children: Document, Element,
 * Fragment and DocType. It holds the parse loop for their content.
 */
public abstract class Parent extends Child
{
   protected NodeList children = new NodeList();


   protected Parent()
   { }


   /**
    * Constructs a deep copy of the original's children.
    */
   protected Parent( Parent original )
   {
      // Each child is cloned and attached through addChild, so the copy gets fresh parent links
      // and shares no child nodes with the original.
      for (Node node = original.children.first; node != null; node = node.next)
         addChild( (Child)((Child)node).clone() );
   }


   /**
    * Appends the child and makes this its parent.
    */
   public void addChild( Child child )
   {
      children.append( child );
      // The parent link is what Element.getNamespace and getRoot follow, so it must be set for
      // every appended child.
      child.setParent( this );
   }


   /**
    * Replaces the old child with the new one.
    */
   public void replaceChild( Child oldChild, Child newChild )
   {
      children.replace( oldChild, newChild );
      // The new child takes the old one's position in the list, and the old one is detached by
      // clearing its parent.
      newChild.setParent( this );
      oldChild.setParent( null );
   }


   /**
    * Returns true if this has any children.
    */
   public boolean hasChildren()
   {
      return !children.isEmpty();
   }


   /**
    * Appends a new element without a name.
    */
   public Element addElement()
   {
      return addElement( new Element() );
   }


   /**
    * Appends a new element with the given name.
    */
   public Element addElement( String name )
   {
      return addElement( new Element( name ) );
   }


   /**
    * Appends a new element with the given prefix and name.
    */
   public Element addElement( String prefix, String name )
   {
      Element element = new Element( name );
      // setName stores an empty prefix as null, so addElement("", "x") gives an unprefixed <x>.
      element.setName( prefix, name );
      return addElement( element );
   }


   /**
    * Appends the element and returns it.
    */
   public Element addElement( Element element )
   {
      addChild( element );
      return element;
   }


   /**
    * Returns the first child element with the given name, adding one if
    * there is none.
    */
   public Element setElement( String name )
   {
      Element element = getElement( name );
      // The lookup ignores namespaces, so an existing <p:name> is returned instead of a new
      // unprefixed element being added.
      return element != null ? element : addElement( name );
   }


   /**
    * Returns the first child element with the given local name, or null.
    */
   public Element getElement( String name )
   {
      return getElement( null, name );
   }


   /**
    * Returns the first child element with the given namespace (or prefix) and
    * local name, or null. A null namespace matches any.
    */
   public Element getElement( String namespace, String name )
   {
      // Only direct children are checked, in order, and the first match wins.
      for (Node node = children.first; node != null; node = node.next)
         if (node instanceof Element && ((Element)node).hasName( namespace, name ))
            return (Element)node;

      return null;
   }


   /**
    * Returns the first element selected by the xpath, or null.
    */
   public Element getElement( XPath xpath )
   {
      return xpath.getElement( this );
   }


   /**
    * Returns the child elements.
    */
   public Elements getElements()
   {
      return getElements( null, null );
   }


   /**
    * Returns the child elements with the given local name.
    */
   public Elements getElements( String name )
   {
      return getElements( null, name );
   }


   /**
    * Returns the child elements with the given namespace (or prefix) and
    * local name; null matches any.
    */
   public Elements getElements( String namespace, String name )
   {
      NodeList list = new NodeList();

      // A null name selects every child element and the namespace is then not checked, so
      // getElements("p", null) returns all of them.
      for (Node node = children.first; node != null; node = node.next)
         if (node instanceof Element && (name == null || ((Element)node).hasName( namespace, name )))
            list.append( new Selection( node ) );

      return new Elements( list );
   }


   /**
    * Returns the elements selected by the xpath.
    */
   public Elements getElements( XPath xpath )
   {
      return xpath.getElements( this );
   }


   /**
    * Returns the child element at the index, counting from 1, or null.
    */
   public Element getElementAt( int index )
   {
      int count = 0;

      // Counting starts at 1 and covers elements only: for children text, <a>, comment, <b>, index
      // 2 gives <b>; an index of 0 or less gives null.
      for (Node node = children.first; node != null; node = node.next)
         if (node instanceof Element && ++count == index)
            return (Element)node;

      return null;
   }


   /**
    * Parses children until the end of the text, an end tag, or a ']' that
    * closes the internal subset of a DocType.
    */
   void parseChildren( Lex lex ) throws IOException, ParseException
   {
      StringBuffer whitespace = new StringBuffer();

      while (true)
      {
         // whitespace before markup is dropped; before text it belongs to the text
         whitespace.setLength( 0 );

         // Collected whitespace is passed to the Text or CData constructor; before other markup it
         // is dropped by the reset on the next pass.
         while (lex.peek() != -1 && Character.isWhitespace( (char)lex.peek() ))
            whitespace.append( (char)lex.read() );

         int c = lex.peek();

         // "</" is left unread so Element's constructor can match its end tag; ']' ends the
         // content only when this is a DocType.
         if (c == -1 || lex.peekString( "</" ) || (c == ']' && this instanceof DocType))
            return;

         // The branches are tried in order, so comments and CDATA are recognised before the other
         // '<' forms, and anything left unmatched is parsed as an element.
         if (c != '<')
         {
            // Non-whitespace text outside an element is an error, so a document cannot hold
            // top-level text.
            if (!(this instanceof Element))
               throw new ParseException( "text is only allowed inside an element, at " + lex );

            // The node constructor is given this as parent; no child is appended here.
            new Text( lex, whitespace, (Element)this );
         }
         else if (lex.peekString( Comment.START ))
            new Comment( lex, this );
         else if (lex.peekString( CData.START ))
            new CData( lex, whitespace, this );
         else if (this instanceof Document && !hasChildren() && isXMLDecl( lex.peekString( 6 ) ))
            new XMLDecl( lex, this );
         else if (lex.peekString( Instruction.START ))
            new Instruction( lex, this );
         else if (lex.peekString( DocType.START ))
            new DocType( lex, this );
         else if (lex.peekString( ElementDecl.START ))
            new ElementDecl( lex, this );
         else if (lex.peekString( AttlistDecl.START ))
            new AttlistDecl( lex, this );
         else if (lex.peekString( EntityDecl.START ))
            new EntityDecl( lex, this );
         else if (lex.peekString( NotationDecl.START ))
            new NotationDecl( lex, this );
         else
            new Element( lex, this );
      }
   }


   private static boolean isXMLDecl( String start )
   {
      // peekString(6) can return fewer characters near the end of input, hence the length test;
      // the whitespace test sends "<?xml-stylesheet" to Instruction, and only a Document's first
      // child is checked at all.
      return start.length() == 6 && start.startsWith( "<?xml" ) && Character.isWhitespace( start.charAt( 5 ) );
   }


   // support for w3c dom

   public boolean hasChildNodes()
   {
      return hasChildren();
   }


   public org.w3c.dom.NodeList getChildNodes()
   {
      // The internal list is returned, so later changes to the children show through it.
      return children;
   }


   public org.w3c.dom.Node getFirstChild()
   {
      return children.first;
   }
}
