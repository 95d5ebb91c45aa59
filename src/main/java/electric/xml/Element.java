/*
 * Represents one XML element: its prefix and local name, an attribute list that also holds xmlns
 * declarations, and the children it gets from Parent. The parsing constructor reads a start tag,
 * its attributes, the content through Parent.parseChildren and the matching end tag. It attaches
 * itself to its parent first, so prefixes can be resolved through its ancestors. Namespace lookups
 * walk from this element up through the enclosing elements and end in the owning Document's
 * context table. Typed getters and setters read and replace the text children, and write
 * serialises the subtree with optional indentation, while the rest adapts this model to the w3c
 * DOM Element interface.
 */
package electric.xml;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.TypeInfo;

/**
 * An Element has a name, an optional namespace prefix, attributes and
 * children. Namespaces are looked up through the xmlns attributes of the
 * element and its ancestors, then through the context of the document.
 */
public class Element extends Parent implements org.w3c.dom.Element, IQNamed
{
   /**
    * Kept null rather than empty when there is no prefix, so getQualifiedName yields just the
    * name.
    */
   private String prefix;
   private String name;
   /**
    * Holds ordinary attributes and namespace declarations together in document order; lookups tell
    * them apart by Attribute.isNamespace.
    */
   private NodeList attributes = new NodeList();


   public Element()
   { }


   public Element( String name )
   {
      this.name = name;
   }


   /**
    * Constructs a deep copy of the element, detached from any parent.
    */
   public Element( Element element )
   {
      super( element );
      prefix = element.prefix;
      name = element.name;

      // Each attribute is copied through addAttribute rather than shared, so the copy owns its own
      // attribute nodes.
      for (Node node = element.attributes.first; node != null; node = node.next)
         addAttribute( new Attribute( (Attribute)node ) );
   }


   /**
    * Parses the element at '<', its content and its end tag.
    */
   Element( Lex lex, Parent parent ) throws IOException, ParseException
   {
      // Attaching before reading attributes is needed: getNamespace follows parent links to the
      // ancestors and the document context, which a detached element could not reach.
      parent.addChild( this );

      // read <prefix:name
      lex.read();
      name = lex.readToken();

      // For "<p:item" the first token "p" becomes the prefix and "item" the name.
      if (lex.peek() == ':')
      {
         lex.read();
         prefix = name;
         name = lex.readToken();
      }

      // read attributes
      while (true)
      {
         lex.skipWhitespace();
         int c = lex.peek();

         // Leaves '/' or '>' unread; the empty-element test below decides which one it is.
         if (c == '/' || c == '>')
            break;
         else if (c == -1)
            throw new ParseException( "missing > after <" + getQualifiedName() + ", at " + lex );

         addAttribute( new Attribute( lex, this ) );
      }

      // namespaces are resolved once all of the xmlns attributes are known
      try
      {
         // Resolution waits until every attribute is read because a declaration may follow its
         // use, as in <p:a q:b="1" xmlns:p="u" xmlns:q="v">.
         for (Node node = attributes.first; node != null; node = node.next)
            ((Attribute)node).resolve( this );

         // Only the element's own prefix is checked here; attribute prefixes are handled by
         // Attribute.resolve in the loop above.
         if (prefix != null && getNamespace( prefix ) == null)
            throw new NamespaceException( "could not find namespace with prefix " + prefix );
      }
      catch (NamespaceException exception)
      {
         // Rethrown with the element's qualified name and the lexer position added to the message.
         throw new NamespaceException( exception.getMessage() + " in <" + getQualifiedName() + ">, at " + lex );
      }

      // empty element
      if (lex.peek() == '/')
      {
         // Consumes the "/>" of an empty element such as <a/>, which is left with no children.
         lex.read();
         lex.readChar( '>' );
         return;
      }

      lex.read();
      // parseChildren stops at "</" without consuming it, so the end tag is read here.
      parseChildren( lex );

      if (!lex.peekString( "</" ))
         throw new ParseException( "missing end tag </" + getQualifiedName() + ">, at " + lex );

      // Position text is captured before the end tag is consumed, so a mismatch reports where that
      // end tag starts.
      String start = lex.toString();
      lex.skip( 2 );
      String end = lex.readToken();

      if (lex.peek() == ':')
      {
         lex.read();
         end = end + ':' + lex.readToken();
      }

      // The end tag must repeat the qualified name exactly: <p:a> closed by </a> fails even if
      // both would resolve to one namespace.
      if (!getQualifiedName().equals( end ))
         throw new ParseException( "end tag </" + end + "> does not match start tag <" + getQualifiedName() + ">, at " + start );

      lex.readChar( '>' );
   }


   public Object clone()
   {
      return new Element( this );
   }


   private String getQualifiedName()
   {
      return prefix == null ? name : prefix + ':' + name;
   }


   /**
    * Returns the local name.
    */
   public String getName()
   {
      return name;
   }


   /**
    * Returns the namespace prefix, or null.
    */
   public String getPrefix()
   {
      return prefix;
   }


   public void setName( String name )
   {
      this.name = name;
   }


   public void setName( String prefix, String name )
   {
      this.prefix = prefix == null || prefix.length() == 0 ? null : prefix;
      this.name = name;
   }


   /**
    * Returns true if the element has the name and a namespace (or prefix)
    * equal to the given one; a null namespace matches any.
    */
   public boolean hasName( String namespace, String name )
   {
      // The namespace argument matches either the literal prefix or the resolved URI: for <p:x>
      // with "p" bound to "u", both hasName("p", "x") and hasName("u", "x") are true.
      return name.equals( this.name ) && (namespace == null || namespace.equals( prefix ) || namespace.equals( getNamespace() ));
   }


   /**
    * Returns the namespace of this element, or null.
    */
   public String getNamespace()
   {
      // An unprefixed element takes the default namespace, which is looked up under the key "".
      return getNamespace( prefix == null ? "" : prefix );
   }


   /**
    * Returns the namespace bound to the prefix, "" being the default
    * namespace, or null.
    */
   public String getNamespace( String prefix )
   {
      // The nearest declaring element wins, so an inner xmlns:p shadows an outer one; the walk
      // stops at the first parent that is not an Element, such as the Document.
      for (Parent parent = this; parent instanceof Element; parent = parent.parent)
      {
         Attribute attribute = ((Element)parent).getNamespaceAttribute( prefix );

         if (attribute != null)
            return attribute.value;
      }

      // Used only when no enclosing element declares the prefix; with no owning document the
      // result is null.
      Hashtable context = getContext();
      return context == null ? null : (String)context.get( prefix );
   }


   /**
    * Returns a prefix bound to the namespace, or null.
    */
   public String getNamespacePrefix( String namespace )
   {
      for (Parent parent = this; parent instanceof Element; parent = parent.parent)
         for (Node node = ((Element)parent).attributes.first; node != null; node = node.next)
         {
            Attribute attribute = (Attribute)node;

            // The second check skips a declaration shadowed nearer this element: with outer
            // xmlns:p="u" and inner xmlns:p="v", asking the inner element for "u" must not yield
            // "p", since "p" resolves to "v" there.
            if (attribute.isNamespace && namespace.equals( attribute.value ) && namespace.equals( getNamespace( attribute.name ) ))
               return attribute.name;
         }

      Hashtable context = getContext();

      if (context != null)
         for (Enumeration keys = context.keys(); keys.hasMoreElements();)
         {
            String key = (String)keys.nextElement();

            // Context entries pass the same shadow test, so a context prefix that an element in
            // scope redeclares is not returned.
            if (namespace.equals( context.get( key ) ) && namespace.equals( getNamespace( key ) ))
               return key;
         }

      return null;
   }


   /**
    * Returns "namespace:name" for a "prefix:name" in the scope of this element.
    */
   public String getQName( String qname )
   {
      int colon = qname.indexOf( ':' );
      // Without a colon the default namespace applies, and substring(colon + 1) with colon -1
      // keeps the whole name: "x" under default "u" gives "u:x".
      String namespace = getNamespace( colon == -1 ? "" : qname.substring( 0, colon ) );

      // An unbound prefix leaves the name unchanged, so "q:x" stays "q:x".
      if (namespace == null)
         return qname;

      return namespace + ':' + qname.substring( colon + 1 );
   }


   /**
    * Declares the namespace for the prefix, "" being the default namespace.
    */
   public void setNamespace( String prefix, String namespace )
   {
      // An existing declaration for the prefix is updated in place, so it keeps its position and
      // no duplicate xmlns attribute appears.
      Attribute attribute = getNamespaceAttribute( prefix );

      if (attribute != null)
         attribute.value = namespace;
      else
         addAttribute( new Attribute( prefix, namespace, true ) );
   }


   private Attribute getNamespaceAttribute( String prefix )
   {
      for (Node node = attributes.first; node != null; node = node.next)
         if (((Attribute)node).isNamespace && ((Attribute)node).name.equals( prefix ))
            return (Attribute)node;

      return null;
   }


   private Hashtable getContext()
   {
      Document document = getDocument();
      return document == null ? null : document.context;
   }


   private void addAttribute( Attribute attribute )
   {
      attributes.append( attribute );
   }


   /**
    * Returns all of the attributes, namespace declarations included.
    */
   public Attributes getAttributeObjects()
   {
      // Each attribute is wrapped in a Selection, which Nodes unwraps through getNode when
      // enumerating.
      NodeList list = new NodeList();

      for (Node node = attributes.first; node != null; node = node.next)
         list.append( new Selection( node ) );

      return new Attributes( list );
   }


   /**
    * Returns the attribute with the name, which may be "prefix:name", or null.
    */
   public Attribute getAttributeObject( String name )
   {
      // Splits at the first colon, so "p:a" looks for prefix or namespace "p" and name "a".
      int colon = name.indexOf( ':' );

      if (colon != -1)
         return getAttributeObject( name.substring( 0, colon ), name.substring( colon + 1 ) );

      return getAttributeObject( null, name );
   }


   /**
    * Returns the attribute with the namespace (or prefix) and name, or null.
    * A null namespace matches any.
    */
   public Attribute getAttributeObject( String namespace, String name )
   {
      for (Node node = attributes.first; node != null; node = node.next)
      {
         Attribute attribute = (Attribute)node;

         // Namespace declarations are never returned here, even when their name matches.
         if (attribute.isNamespace || !attribute.name.equals( name ))
            continue;

         String prefix = attribute.getPrefix();

         // An unprefixed attribute matches only a null namespace, since it has no prefix to
         // compare or resolve; for an attribute with prefix "p" bound to "u", both "p" and "u"
         // match.
         if (namespace == null || namespace.equals( prefix ) || (prefix != null && namespace.equals( getNamespace( prefix ) )))
            return attribute;
      }

      return null;
   }


   /**
    * Returns the value of the named attribute, or null when there is none.
    */
   public String getAttribute( String name )
   {
      return getAttributeValue( name );
   }


   public String getAttributeValue( String name )
   {
      // A plain name reaches getAttributeObject with a null namespace, so it matches the first
      // attribute with that local name under any prefix.
      Attribute attribute = getAttributeObject( name );
      return attribute == null ? null : attribute.value;
   }


   public String getAttributeValue( String namespace, String name )
   {
      Attribute attribute = getAttributeObject( namespace, name );
      return attribute == null ? null : attribute.value;
   }


   /**
    * Returns the value of the first attribute selected by the xpath, or null.
    */
   public String getAttributeValue( XPath xpath )
   {
      Attribute attribute = xpath.getAttribute( this );
      return attribute == null ? null : attribute.value;
   }


   /**
    * Sets the attribute, which may be "prefix:name" or "xmlns:prefix".
    */
   public void setAttribute( String name, String value )
   {
      // "p:a" becomes prefix "p" and name "a" through the three-argument Attribute constructor; a
      // name without a colon gets no prefix.
      int colon = name.indexOf( ':' );

      if (colon == -1)
         setAttribute( new Attribute( name, value ) );
      else
         setAttribute( new Attribute( name.substring( 0, colon ), name.substring( colon + 1 ), value ) );
   }


   public void setAttribute( String prefix, String name, String value )
   {
      setAttribute( new Attribute( prefix, name, value ) );
   }


   /**
    * Adds the attribute, replacing one with the same prefix and name. An
    * attribute of another element is copied.
    */
   public void setAttribute( Attribute attribute )
   {
      // An attribute that already belongs to a list is copied, so that list is left as it was.
      if (attribute.list != null)
         attribute = new Attribute( attribute );

      Attribute old = null;

      // A match needs the same kind, name and prefix, with prefixes compared null-safely, so a
      // declaration and an ordinary attribute of the same name never replace each other.
      for (Node node = attributes.first; node != null && old == null; node = node.next)
      {
         Attribute current = (Attribute)node;

         if (current.isNamespace == attribute.isNamespace && current.name.equals( attribute.name ) && (current.getPrefix() == null ? attribute.getPrefix() == null : current.getPrefix().equals( attribute.getPrefix() )))
            old = current;
      }

      // Replacing keeps the old attribute's position in the list instead of appending the new one
      // at the end.
      if (old == null)
         addAttribute( attribute );
      else
         attributes.replace( old, attribute );

      try
      {
         // Resolution runs after insertion so the attribute can see this element's own
         // declarations through getNamespace.
         attribute.resolve( this );
      }
      catch (NamespaceException exception)
      {
         // the prefix may be declared later
      }
   }


   public void removeAttribute( String name )
   {
      // Removes only the first attribute getAttributeObject finds; with a plain name this may be a
      // prefixed one.
      Attribute attribute = getAttributeObject( name );

      if (attribute != null)
         attribute.remove();
   }


   /**
    * Returns the text of the text and CDATA children, or null if there are none.
    */
   public String getTextString()
   {
      StringBuffer buffer = null;

      // Child elements are skipped, so only direct text counts: in <a>x<b>y</b>z</a> the result is
      // "xz".
      for (Node node = children.first; node != null; node = node.next)
         if (node instanceof Text)
         {
            if (buffer == null)
               buffer = new StringBuffer();

            buffer.append( ((Text)node).getString() );
         }

      // Null rather than "" tells the caller there were no text children at all.
      return buffer == null ? null : buffer.toString();
   }


   /**
    * Returns the text of the named child element, or null.
    */
   public String getTextString( String name )
   {
      Element element = getElement( name );
      return element == null ? null : element.getTextString();
   }


   /**
    * Returns the text of the first element selected by the xpath, or null.
    */
   public String getTextString( XPath xpath )
   {
      Element element = getElement( xpath );
      return element == null ? null : element.getTextString();
   }


   public String getTrimTextString()
   {
      String text = getTextString();
      return text == null ? null : text.trim();
   }


   /**
    * Replaces the text children with one holding the text.
    */
   public void setText( String text )
   {
      // next is saved before removing, so the walk carries on from the right node after the
      // current one is unlinked.
      Node node = children.first;

      while (node != null)
      {
         Node next = node.next;

         if (node instanceof Text)
            node.remove();

         node = next;
      }

      // Null text only clears the text children; other children keep their order, and the new text
      // goes last.
      if (text != null)
         addChild( new Text( text ) );
   }


   /**
    * Appends a text child holding the text.
    */
   public void addText( String text )
   {
      // Existing text is kept, so several calls leave several Text children that getTextString
      // joins in order.
      addChild( new Text( text ) );
   }


   public boolean getBoolean()
   {
      String text = getTrimTextString();
      // Only "true" or "1" after trimming give true; "yes", "TRUE" or missing text give false.
      // setBoolean writes "true" or "false", so values round-trip.
      return "true".equals( text ) || "1".equals( text );
   }


   public boolean getBoolean( String name )
   {
      // Assumes the named child exists; the same holds for every typed getter that takes a name.
      return getElement( name ).getBoolean();
   }


   public byte getByte()
   {
      // The trimmed text is parsed, so " 42 " reads as 42; missing or non-numeric text makes the
      // parse throw.
      return Byte.parseByte( getTrimTextString() );
   }


   public byte getByte( String name )
   {
      return getElement( name ).getByte();
   }


   public char getChar()
   {
      // Unlike the numeric getters this does not trim, so the text " x" returns a space.
      return getTextString().charAt( 0 );
   }


   public char getChar( String name )
   {
      return getElement( name ).getChar();
   }


   public short getShort()
   {
      return Short.parseShort( getTrimTextString() );
   }


   public short getShort( String name )
   {
      return getElement( name ).getShort();
   }


   public int getInt()
   {
      return Integer.parseInt( getTrimTextString() );
   }


   public int getInt( String name )
   {
      return getElement( name ).getInt();
   }


   public long getLong()
   {
      return Long.parseLong( getTrimTextString() );
   }


   public long getLong( String name )
   {
      return getElement( name ).getLong();
   }


   public float getFloat()
   {
      return Float.parseFloat( getTrimTextString() );
   }


   public float getFloat( String name )
   {
      return getElement( name ).getFloat();
   }


   public double getDouble()
   {
      return Double.parseDouble( getTrimTextString() );
   }


   public double getDouble( String name )
   {
      return getElement( name ).getDouble();
   }


   public void setBoolean( boolean value )
   {
      // Each setter replaces all text children with String.valueOf of the value: setInt(-5) leaves
      // the single text "-5".
      setText( String.valueOf( value ) );
   }


   public void setByte( byte value )
   {
      setText( String.valueOf( value ) );
   }


   public void setChar( char value )
   {
      setText( String.valueOf( value ) );
   }


   public void setShort( short value )
   {
      setText( String.valueOf( value ) );
   }


   public void setInt( int value )
   {
      setText( String.valueOf( value ) );
   }


   public void setLong( long value )
   {
      setText( String.valueOf( value ) );
   }


   public void setFloat( float value )
   {
      setText( String.valueOf( value ) );
   }


   public void setDouble( double value )
   {
      setText( String.valueOf( value ) );
   }


   /**
    * Returns this element or the first element below it whose id attribute
    * has the value, or null.
    */
   public Element getElementWithId( String id )
   {
      // This element is checked before its descendants, so the search is depth-first in document
      // order and returns the first match; the id attribute may carry any prefix.
      if (id.equals( getAttributeValue( "id" ) ))
         return this;

      for (Node node = children.first; node != null; node = node.next)
         if (node instanceof Element)
         {
            Element element = ((Element)node).getElementWithId( id );

            if (element != null)
               return element;
         }

      return null;
   }


   /**
    * Inserts a new element with the prefix and name before this one and
    * returns it.
    */
   public Element setPreviousSibling( String prefix, String name )
   {
      Element element = new Element();
      // setName stores an empty prefix as null, so the new element prints without a colon.
      element.setName( prefix, name );
      setPreviousSiblingChild( element );
      return element;
   }


   /**
    * Returns the topmost element above this one, or this one.
    */
   public Element getRoot()
   {
      Element root = this;

      // Stops below a parent that is not an Element, such as the Document, so the result is always
      // an element.
      while (root.parent instanceof Element)
         root = (Element)root.parent;

      return root;
   }


   /**
    * Writes the element. With an indent of 0 or more, children that are
    * not mixed with text go on lines of their own, 2 spaces further in.
    */
   public void write( Writer out, int indent, INodeSelector selector, int mode ) throws IOException
   {
      // A rejected element is skipped together with its whole subtree.
      if (selector != null && !selector.select( this ))
         return;

      indent( out, indent );
      out.write( '<' );
      out.write( getQualifiedName() );

      for (Node node = attributes.first; node != null; node = node.next)
      {
         out.write( ' ' );
         ((Attribute)node).write( out, 0 );
      }

      // An element without children is written as "<a .../>" even when it has attributes.
      if (children.isEmpty())
      {
         out.write( "/>" );
         return;
      }

      out.write( '>' );
      // A negative indent turns off line breaks for this element and everything below it.
      boolean lines = indent >= 0;

      // Any text child switches off line layout for all children, because inserted newlines and
      // spaces would change mixed content.
      for (Node node = children.first; node != null; node = node.next)
         if (node instanceof Text)
            lines = false;

      // Children get indent + 2 in line layout and -1 otherwise, so with indent 0 a child element
      // sits at 2 and a grandchild at 4.
      for (Node node = children.first; node != null; node = node.next)
      {
         if (lines)
            out.write( '\n' );

         ((Child)node).write( out, lines ? indent + 2 : -1, selector, mode );
      }

      if (lines)
      {
         // The end tag goes on its own line at this element's indent, in line with the start tag.
         out.write( '\n' );
         indent( out, indent );
      }

      out.write( "</" );
      out.write( getQualifiedName() );
      out.write( '>' );
   }


   // support for w3c dom

   public short getNodeType()
   {
      return ELEMENT_NODE;
   }


   public String getLocalName()
   {
      return name;
   }


   public String getNodeName()
   {
      return getQualifiedName();
   }


   public String getTagName()
   {
      return getQualifiedName();
   }


   public String getNamespaceURI()
   {
      return getNamespace();
   }


   public org.w3c.dom.NamedNodeMap getAttributes()
   {
      // The internal list is returned, so it is live and includes namespace declarations.
      return attributes;
   }


   public boolean hasAttribute( String name )
   {
      return getAttributeObject( name ) != null;
   }


   public boolean hasAttributeNS( String namespace, String name )
   {
      return getAttributeObject( namespace, name ) != null;
   }


   public Attr getAttributeNode( String name )
   {
      return getAttributeObject( name );
   }


   public Attr getAttributeNodeNS( String namespace, String name )
   {
      return getAttributeObject( namespace, name );
   }


   public String getAttributeNS( String namespace, String name )
   {
      return getAttributeValue( namespace, name );
   }


   /**
    * Sets the attribute, declaring its prefix for the namespace when the
    * prefix is not in scope.
    */
   public void setAttributeNS( String namespace, String qname, String value )
   {
      int colon = qname.indexOf( ':' );

      // A prefix already in scope keeps its binding and the namespace argument goes unused; an
      // "xmlns:" name is itself a declaration and goes straight to setAttribute.
      if (colon != -1 && !qname.startsWith( "xmlns:" ) && getNamespace( qname.substring( 0, colon ) ) == null)
         setNamespace( qname.substring( 0, colon ), namespace );

      setAttribute( qname, value );
   }


   public void removeAttributeNS( String namespace, String name )
   {
      Attribute attribute = getAttributeObject( namespace, name );

      if (attribute != null)
         attribute.remove();
   }


   public Attr setAttributeNode( Attr attribute )
   {
      return null;
   }


   public Attr setAttributeNodeNS( Attr attribute )
   {
      return null;
   }


   public Attr removeAttributeNode( Attr attribute )
   {
      return null;
   }


   public org.w3c.dom.NodeList getElementsByTagName( String name )
   {
      NodeList list = new NodeList();
      // Only descendants are collected, not this element, and names are compared as qualified
      // names, so "p:x" does not match <x> even when the namespaces agree.
      addDescendants( name, list );
      return list;
   }


   public org.w3c.dom.NodeList getElementsByTagNameNS( String namespace, String name )
   {
      NodeList list = new NodeList();
      addDescendants( namespace, name, list );
      return list;
   }


   /**
    * Adds the elements below this one with the qualified name, "*" matching
    * any name.
    */
   void addDescendants( String name, NodeList list )
   {
      for (Node node = children.first; node != null; node = node.next)
         if (node instanceof Element)
         {
            Element element = (Element)node;

            // Matches are appended before recursing, which keeps the list in document order.
            if (name.equals( "*" ) || name.equals( element.getQualifiedName() ))
               list.append( new Selection( element ) );

            element.addDescendants( name, list );
         }
   }


   /**
    * Adds the elements below this one with the namespace and local name, "*"
    * matching any and a null namespace matching elements without one.
    */
   void addDescendants( String namespace, String name, NodeList list )
   {
      for (Node node = children.first; node != null; node = node.next)
         if (node instanceof Element)
         {
            Element element = (Element)node;

            // Local names are compared here rather than qualified names, so prefixes do not matter
            // once the namespace matches.
            if (("*".equals( namespace ) || ArrayUtil.equals( namespace, element.getNamespace() )) && (name.equals( "*" ) || name.equals( element.name )))
               list.append( new Selection( element ) );

            element.addDescendants( namespace, name, list );
         }
   }


   public TypeInfo getSchemaTypeInfo()
   {
      return null;
   }


   public void setIdAttribute( String name, boolean isId )
   { }


   public void setIdAttributeNS( String namespace, String name, boolean isId )
   { }


   public void setIdAttributeNode( Attr attribute, boolean isId )
   { }
}
