/*
 * Parses XML text, bytes or a file into a tree whose top-level children are the declaration,
 * DOCTYPE, comments, instructions and root element, and writes that tree back out. Byte input is
 * first decoded into a string by toString. parse then runs the shared child parser over a
 * tokenizer and insists that all input is consumed and that a root exists. The root is always
 * found by scanning the children for the first Element, so setRoot replaces it in place. Many DOM
 * factory and namespace methods return null or do nothing.
 */
package electric.xml;

import electric.util.Lex;
import electric.util.io.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Hashtable;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;

/**
 * A Document holds an optional xml declaration, a DOCTYPE, comments,
 * instructions and the root element. Its context maps prefixes to
 * namespaces for the prefixes the document does not declare.
 */
public class Document extends Parent implements org.w3c.dom.Document
{
   /**
    * The content of a default xml declaration.
    */
   public static final String DECLARATION = "version='1.0' encoding='UTF-8'";

   /**
    * The delimiters of the xml tokens.
    */
   static final String DELIMITERS = "<>/=:?";

   /**
    * Prefix to namespace table. It is null unless a constructor or setContext supplies it, and the
    * copy constructor shares the same table rather than copying it.
    */
   Hashtable context;


   public Document()
   { }


   /**
    * Constructs an empty document with the prefix to namespace context.
    */
   public Document( Hashtable context )
   {
      this.context = context;
   }


   /**
    * Constructs a deep copy of the document.
    */
   public Document( Document document )
   {
      super( document );
      context = document.context;
   }


   public Document( String text ) throws ParseException
   {
      parse( text );
   }


   public Document( byte[] bytes ) throws ParseException
   {
      parse( toString( bytes ) );
   }


   public Document( byte[] bytes, Hashtable context ) throws ParseException
   {
      this.context = context;
      parse( toString( bytes ) );
   }


   public Document( File file ) throws ParseException
   {
      try
      {
         InputStream input = new FileInputStream( file );

         try
         {
            parse( toString( Streams.readFully( input ) ) );
         }
         finally
         {
            input.close();
         }
      }
      catch (IOException exception)
      {
         // Read failures, including a missing file, are reported as a ParseException carrying the
         // IOException's text.
         throw new ParseException( exception.toString() );
      }
   }


   public Object clone()
   {
      return new Document( this );
   }


   /**
    * Decodes the bytes by their byte order mark or the encoding of their xml
    * declaration, UTF-8 by default.
    */
   private static String toString( byte[] bytes ) throws ParseException
   {
      String encoding = "UTF-8";
      int offset = 0;

      // A UTF-16 mark chooses the byte order and is skipped; a three-byte UTF-8 mark is skipped
      // and UTF-8 is kept.
      if (bytes.length >= 2 && bytes[ 0 ] == (byte)0xFE && bytes[ 1 ] == (byte)0xFF)
      {
         encoding = "UTF-16BE";
         offset = 2;
      }
      else if (bytes.length >= 2 && bytes[ 0 ] == (byte)0xFF && bytes[ 1 ] == (byte)0xFE)
      {
         encoding = "UTF-16LE";
         offset = 2;
      }
      else if (bytes.length >= 3 && bytes[ 0 ] == (byte)0xEF && bytes[ 1 ] == (byte)0xBB && bytes[ 2 ] == (byte)0xBF)
      {
         offset = 3;
      }
      else
      {
         // Without a mark, up to the first 200 bytes are decoded with the platform default
         // charset, only to find the declaration.
         String head = new String( bytes, 0, Math.min( bytes.length, 200 ) );
         int end = head.indexOf( "?>" );

         if (head.startsWith( "<?xml" ) && end != -1)
         {
            // The text between <?xml and ?> is parsed as a declaration. For version='1.0'
            // encoding='ISO-8859-1' the bytes are decoded as ISO-8859-1, and a declaration without
            // an encoding keeps UTF-8.
            String declared = new XMLDecl( head.substring( 5, end ) ).getEncoding();

            if (declared != null)
               encoding = declared;
         }
      }

      try
      {
         // Decoding starts after any mark, so the mark never reaches the parser.
         return new String( bytes, offset, bytes.length - offset, encoding );
      }
      catch (UnsupportedEncodingException exception)
      {
         throw new ParseException( "unsupported encoding " + encoding );
      }
   }


   private void parse( String text ) throws ParseException
   {
      // The tokenizer splits on the XML delimiters declared above.
      Lex lex = new Lex( text, DELIMITERS, 1 );

      try
      {
         parseChildren( lex );
      }
      catch (IOException exception)
      {
         String message = exception.getMessage();
         // The position is appended only when the message does not already carry a line, so it is
         // not given twice.
         throw new ParseException( message.indexOf( " at line " ) == -1 ? message + ", at " + lex : message );
      }

      // Input left over after the top-level children, such as a stray end tag, is an error.
      if (!lex.eof())
         throw new ParseException( "unexpected end tag, at " + lex );

      // Text with no element at all is rejected, even if it is otherwise well formed.
      if (getRoot() == null)
         throw new ParseException( "missing root element" );
   }


   /**
    * Appends the child; an xml declaration goes first.
    */
   public void addChild( Child child )
   {
      // When children exist, the declaration is inserted before the current first child; on an
      // empty document, appending already places it first.
      if (child instanceof XMLDecl && children.first != null)
         ((Child)children.first).setPreviousSiblingChild( child );
      else
         super.addChild( child );
   }


   public Document getDocument()
   {
      return this;
   }


   /**
    * Returns the root element, or null.
    */
   public Element getRoot()
   {
      // The first Element child is the root; any declaration, comments or DOCTYPE before it are
      // skipped.
      for (Node node = children.first; node != null; node = node.next)
         if (node instanceof Element)
            return (Element)node;

      return null;
   }


   /**
    * Replaces the root element with a new one without a name.
    */
   public Element newRoot()
   {
      return setRoot( new Element() );
   }


   public Element setRoot( String name )
   {
      return setRoot( new Element( name ) );
   }


   public Element setRoot( String prefix, String name )
   {
      Element root = new Element();
      root.setName( prefix, name );
      return setRoot( root );
   }


   /**
    * Replaces the root element, or adds it when there is none.
    */
   public Element setRoot( Element root )
   {
      Element old = getRoot();

      // Replacing keeps the root's position among the comments and instructions around it.
      if (old == null)
         addChild( root );
      else
         replaceChild( old, root );

      return root;
   }


   /**
    * Returns the xml declaration, or null.
    */
   public XMLDecl getXMLDecl()
   {
      // Only a declaration in first place counts, which addChild guarantees for declarations it
      // adds.
      return children.first instanceof XMLDecl ? (XMLDecl)children.first : null;
   }


   /**
    * Returns the encoding of the xml declaration, UTF-8 by default.
    */
   public String getEncoding()
   {
      XMLDecl decl = getXMLDecl();
      // UTF-8 also applies when a declaration exists but names no encoding.
      return decl == null || decl.getEncoding() == null ? "UTF-8" : decl.getEncoding();
   }


   /**
    * Sets the prefix to namespace context.
    */
   public void setContext( Hashtable context )
   {
      this.context = context;
   }


   /**
    * Writes the children, on lines of their own when indent is 0 or more.
    */
   public void write( Writer out, int indent, INodeSelector selector, int mode ) throws IOException
   {
      for (Node node = children.first; node != null; node = node.next)
      {
         // A newline separates children but none follows the last; with a negative indent
         // everything stays on one line.
         if (indent >= 0 && node != children.first)
            out.write( '\n' );

         ((Child)node).write( out, indent, selector, mode );
      }
   }


   // support for w3c dom

   public short getNodeType()
   {
      return DOCUMENT_NODE;
   }


   public org.w3c.dom.DocumentType getDoctype()
   {
      // The first DocType child is returned wherever it stands.
      for (Node node = children.first; node != null; node = node.next)
         if (node instanceof DocType)
            return (DocType)node;

      return null;
   }


   public DOMImplementation getImplementation()
   {
      return null;
   }


   public org.w3c.dom.Element getDocumentElement()
   {
      return getRoot();
   }


   /**
    * createElement builds this package's Element by name, while the namespace-aware variants
    * return null.
    */
   public org.w3c.dom.Element createElement( String name )
   {
      return new Element( name );
   }


   public org.w3c.dom.Element createElementNS( String namespace, String qname )
   {
      return null;
   }


   public org.w3c.dom.DocumentFragment createDocumentFragment()
   {
      return null;
   }


   public org.w3c.dom.Text createTextNode( String data )
   {
      return new Text( data );
   }


   public org.w3c.dom.Comment createComment( String data )
   {
      return new Comment( data );
   }


   public org.w3c.dom.CDATASection createCDATASection( String data )
   {
      return new CData( data );
   }


   public org.w3c.dom.ProcessingInstruction createProcessingInstruction( String target, String data )
   {
      return new Instruction( target, data );
   }


   public org.w3c.dom.Attr createAttribute( String name )
   {
      // New attributes start with an empty value.
      return new Attribute( name, "" );
   }


   public org.w3c.dom.Attr createAttributeNS( String namespace, String qname )
   {
      return null;
   }


   public org.w3c.dom.EntityReference createEntityReference( String name )
   {
      return null;
   }


   public org.w3c.dom.NodeList getElementsByTagName( String name )
   {
      NodeList list = new NodeList();
      Element root = getRoot();

      if (root != null)
      {
         // The root itself is matched here, before its descendants, and * matches any name; a
         // document without a root gives an empty list.
         if (name.equals( "*" ) || name.equals( root.getNodeName() ))
            list.append( new Selection( root ) );

         root.addDescendants( name, list );
      }

      return list;
   }


   public org.w3c.dom.NodeList getElementsByTagNameNS( String namespace, String name )
   {
      return null;
   }


   public org.w3c.dom.Element getElementById( String id )
   {
      return null;
   }


   public org.w3c.dom.Node importNode( org.w3c.dom.Node node, boolean deep )
   {
      return null;
   }


   public org.w3c.dom.Node adoptNode( org.w3c.dom.Node node )
   {
      return null;
   }


   public String getInputEncoding()
   {
      return null;
   }


   public String getXmlEncoding()
   {
      return null;
   }


   public boolean getXmlStandalone()
   {
      return false;
   }


   public void setXmlStandalone( boolean standalone )
   { }


   public String getXmlVersion()
   {
      return null;
   }


   public void setXmlVersion( String version )
   { }


   public boolean getStrictErrorChecking()
   {
      return false;
   }


   public void setStrictErrorChecking( boolean check )
   { }


   public String getDocumentURI()
   {
      return null;
   }


   public void setDocumentURI( String uri )
   { }


   public DOMConfiguration getDomConfig()
   {
      return null;
   }


   public void normalizeDocument()
   { }


   public org.w3c.dom.Node renameNode( org.w3c.dom.Node node, String namespace, String qname )
   {
      return null;
   }
}
