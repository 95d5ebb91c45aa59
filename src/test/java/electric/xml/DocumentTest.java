/*
 * Exercises the electric.xml parser and writer. It covers round trips from a string, from bytes
 * and from a file, parse errors that report their position, and trees built and edited in code. It
 * also tests XPath selection, the same tree read through the W3C DOM interfaces, node-list
 * bookkeeping when nodes move, and attribute escaping. The last tests cover namespace lookup
 * through ancestors and a prefix table, and nil detection by EncodedReader. Expected strings fix
 * the writer's exact format, so a change in its quoting or indentation fails several tests at
 * once.
 */
package electric.xml;

import static org.junit.Assert.*;

import electric.xml.io.encoded.EncodedReader;

import java.io.File;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * Holds a declaration, a doctype with an internal subset, a comment, a processing instruction,
    * default and prefixed namespaces, escaped attribute text, a character reference, a non-ASCII
    * character and CDATA.
    */
   private static final String XML =
      "<?xml version='1.0' encoding='ISO-8859-1'?>\n"
      + "<!DOCTYPE root SYSTEM 'root.dtd' [\n<!ELEMENT root ANY>\n]>\n"
      + "<!-- head -->\n"
      + "<?render fast?>\n"
      + "<root xmlns='urn:d' xmlns:p='urn:p' a=\"1 &amp; &lt;2&gt; &quot;\">\n"
      + "  <p:item id='i1'>one &amp; two &#65;</p:item>\n"
      + "  <item>caf\u00e9<![CDATA[<raw> & ]]></item>\n"
      + "</root>\n";

   /**
    * What the writer gives for XML: the internal subset indented by two spaces, the attribute in
    * single quotes with &quot; kept, &#65; written as A, CDATA kept as CDATA, and no newline after
    * the root.
    */
   private static final String WRITTEN =
      "<?xml version='1.0' encoding='ISO-8859-1'?>\n"
      + "<!DOCTYPE root SYSTEM 'root.dtd' [\n  <!ELEMENT root ANY>\n]>\n"
      + "<!-- head -->\n"
      + "<?render fast?>\n"
      + "<root xmlns='urn:d' xmlns:p='urn:p' a='1 &amp; &lt;2&gt; &quot;'>\n"
      + "  <p:item id='i1'>one &amp; two A</p:item>\n"
      + "  <item>caf\u00e9<![CDATA[<raw> & ]]></item>\n"
      + "</root>";

   /**
    * Joins each element's name and its n attribute with spaces, so <book n='1'> gives book1 and an
    * element without n gives its bare name; the trim drops the last space.
    */
   private static String names( Elements elements )
   {
      StringBuffer buffer = new StringBuffer();

      while (elements.hasMoreElements())
      {
         Element element = elements.next();
         buffer.append( element.getName() ).append( element.getAttribute( "n" ) == null ? "" : element.getAttribute( "n" ) ).append( ' ' );
      }

      return buffer.toString().trim();
   }

   // job 1
   @Test
   public void parsesFromStringBytesAndFileAndWritesBack() throws Exception
   {
      Document document = new Document( XML );
      // Parsing and then writing must reproduce WRITTEN exactly.
      assertEquals( WRITTEN, document.toString() );
      // Attribute values come back unescaped.
      assertEquals( "1 & <2> \"", document.getRoot().getAttribute( "a" ) );
      assertEquals( "one & two A", document.getRoot().getElement( "urn:p", "item" ).getTextString() );
      // The unprefixed item is in the default namespace; its text joins the plain text and the
      // CDATA content.
      assertEquals( "caf\u00e9<raw> & ", document.getRoot().getElement( "urn:d", "item" ).getTextString() );
      assertEquals( "urn:d", document.getRoot().getNamespace() );

      // The bytes are in the declared encoding, so é is a single byte and must decode to the same
      // text.
      assertEquals( WRITTEN, new Document( XML.getBytes( "ISO-8859-1" ) ).toString() );

      File file = folder.newFile( "doc.xml" );
      document.write( file );
      // A file round trip gives the same text once more.
      assertEquals( WRITTEN, new Document( file ).toString() );
   }

   @Test
   public void malformedDocumentThrowsParseExceptionSayingWhere() throws Exception
   {
      String[][] cases = {
         { "<a>\n<b></c></a>", "line 2, column 4" },
         { "<a><b>", "missing end tag </b>" },
         { "<a x='1></a>", "line 1" } };

      // fail throws AssertionError, not ParseException, so a document that parses escapes the
      // catch and fails the test.
      for (int i = 0; i < cases.length; i++)
         try
         {
            new Document( cases[ i ][ 0 ] );
            fail( cases[ i ][ 0 ] );
         }
         catch (ParseException exception)
         {
            assertTrue( exception.getMessage(), exception.getMessage().indexOf( cases[ i ][ 1 ] ) != -1 );
         }
   }

   // job 2
   @Test
   public void buildsTreeInCode() throws Exception
   {
      Document document = new Document();
      Element root = document.newRoot();
      // A name with prefix s; setNamespace binds s to urn:s, which the writer shows as the xmlns:s
      // declaration.
      root.setName( "s", "Envelope" );
      root.setNamespace( "s", "urn:s" );
      Element body = root.addElement( "s", "Body" );
      Element x = body.addElement( "x" );
      x.setAttribute( "s:must", "1" );
      // Each setText replaces the text before it, so old is gone and the < of the second text is
      // escaped on output.
      x.setText( "old" );
      x.setText( "a<b" );
      // Added and removed again, leaving no trace in the output.
      body.addElement( "gone" ).remove();
      body.addElement( "y" ).replaceWith( new Element( "z" ) );
      // Added last, yet the expected text shows it before the root.
      document.addChild( new XMLDecl( Document.DECLARATION ) );

      assertEquals( "<?xml version='1.0' encoding='UTF-8'?>\n<s:Envelope xmlns:s='urn:s'>\n  <s:Body>\n    <x s:must='1'>a&lt;b</x>\n    <z/>\n  </s:Body>\n</s:Envelope>", document.toString() );

      // Replaces the whole tree with an empty root named fresh.
      document.setRoot( "fresh" );
      File file = folder.newFile( "built.xml" );
      document.write( file );
      assertEquals( "<?xml version='1.0' encoding='UTF-8'?>\n<fresh/>", new Document( file ).toString() );

      // a copy of raw text is written verbatim, as the original is
      Text raw = new Text( "<b/>" );
      raw.setRaw( true );
      Element copied = new Element( "c" );
      copied.addChild( raw );
      assertEquals( "<c><b/></c>", copied.clone().toString() );
   }

   // job 3
   @Test
   public void xpathSelectsNodes() throws Exception
   {
      Document document = new Document( "<lib xmlns:p='urn:p' owner='me'><book n='1' k='a'><title>A</title></book>"
         + "<book n='2' k='b'><title>B</title><p:note n='9'/></book><shelf n='3'><book n='4' k='a'><title>C</title></book></shelf></lib>" );
      Element lib = document.getRoot();

      // From the document, an absolute path finds only the two book children of lib.
      assertEquals( "book1 book2", names( document.getElements( new XPath( "/lib/book" ) ) ) );
      // The descendant step also reaches book4 inside shelf.
      assertEquals( "book1 book2 book4", names( lib.getElements( new XPath( "//book" ) ) ) );
      assertEquals( "book1 book2 shelf3", names( lib.getElements( new XPath( "./*" ) ) ) );
      // Positions count from 1, so book[2] is the second book.
      assertEquals( "book2", names( lib.getElements( new XPath( "book[2]" ) ) ) );
      // Only direct children are tested, so book4, which also has k='a', is not matched.
      assertEquals( "book1", names( lib.getElements( new XPath( "book[@k='a']" ) ) ) );
      // Selects the title whose text is C and steps up to its parent, book4.
      assertEquals( "book4", names( lib.getElements( new XPath( "//title[text='C']/.." ) ) ) );
      // The p prefix resolves from the document's declaration; the name note plus the attribute 9
      // gives note9.
      assertEquals( "note9", lib.getElement( new XPath( "book/p:note" ) ).getName() + lib.getAttributeValue( new XPath( "book/p:note/@n" ) ) );
      assertEquals( "me", lib.getAttributeValue( new XPath( "@owner" ) ) );
      // @* on the first matching book yields its first attribute, n.
      assertEquals( "1", lib.getAttributeValue( new XPath( "book/@*" ) ) );
      assertEquals( "B", lib.getTextString( new XPath( "book[2]/title" ) ) );
      // No match gives null rather than an exception.
      assertNull( lib.getElement( new XPath( "nothing" ) ) );

      // An unclosed predicate and an unquoted literal, both refused when the XPath is built.
      String[] malformed = { "book[2", "book[@k=a]" };

      for (int i = 0; i < malformed.length; i++)
         try
         {
            new XPath( malformed[ i ] );
            fail( malformed[ i ] );
         }
         catch (XPathException exception)
         {
         }
   }

   // job 4
   @Test
   public void readsThroughDom() throws Exception
   {
      // The parsed Document is used only through the W3C DOM interfaces it implements.
      org.w3c.dom.Document document = new Document( "<?xml version='1.0'?><!DOCTYPE r PUBLIC '-//D//EN' \"r.dtd\" [<!ELEMENT r ANY>]><r xmlns='urn:d' xmlns:p='urn:p' a='1' p:b='2'><p:i>x</p:i><i>y<j/></i><i/></r>" );
      org.w3c.dom.Element root = document.getDocumentElement();
      assertEquals( "r", root.getTagName() );
      assertEquals( "urn:d", root.getNamespaceURI() );
      assertSame( document, root.getParentNode() );

      org.w3c.dom.NodeList children = root.getChildNodes();
      // There is no whitespace between the tags, so exactly the three elements are children.
      assertEquals( 3, children.getLength() );
      assertEquals( "p:i", children.item( 0 ).getNodeName() );
      assertEquals( "urn:p", children.item( 0 ).getNamespaceURI() );
      assertEquals( "x", children.item( 0 ).getFirstChild().getNodeValue() );
      // The second child's first child is its text, y.
      assertEquals( org.w3c.dom.Node.TEXT_NODE, children.item( 1 ).getFirstChild().getNodeType() );

      org.w3c.dom.NamedNodeMap attributes = root.getAttributes();
      // Namespace declarations count as attributes: xmlns, xmlns:p, a and p:b make four.
      assertEquals( 4, attributes.getLength() );
      assertEquals( "1", attributes.getNamedItem( "a" ).getNodeValue() );
      assertEquals( "2", attributes.getNamedItemNS( "urn:p", "b" ).getNodeValue() );
      assertEquals( "2", root.getAttributeNS( "urn:p", "b" ) );
      assertNull( root.getAttributeNS( "urn:x", "b" ) );

      // Matches the tag name i, so p:i is left out.
      assertEquals( 2, document.getElementsByTagName( "i" ).getLength() );
      assertEquals( "y", document.getElementsByTagName( "i" ).item( 0 ).getFirstChild().getNodeValue() );
      // Counts every element, root included: r, p:i, i, j and the empty i.
      assertEquals( 5, document.getElementsByTagName( "*" ).getLength() );
      assertEquals( 1, root.getElementsByTagName( "j" ).getLength() );

      org.w3c.dom.DocumentType type = document.getDoctype();
      // These are the DOM type codes for a document, an element and a document type.
      assertEquals( "9 1 10", document.getNodeType() + " " + root.getNodeType() + " " + type.getNodeType() );
      assertTrue( document.hasChildNodes() && root.hasChildNodes() && !children.item( 2 ).hasChildNodes() );
      assertEquals( "r -//D//EN r.dtd <!ELEMENT r ANY>", type.getName() + " " + type.getPublicId() + " " + type.getSystemId() + " " + type.getInternalSubset() );

      assertTrue( root.hasAttribute( "a" ) && root.hasAttributeNS( "urn:p", "b" ) && !root.hasAttribute( "c" ) );
      // The attribute written p:b is also found by the local name b.
      assertEquals( "22", root.getAttributeNode( "b" ).getValue() + root.getAttributeNodeNS( "urn:p", "b" ).getValue() );
      assertEquals( "i", children.item( 0 ).getLocalName() );
      // Counts descendants only: one p:i in urn:p, and the i, j and i in the default namespace
      // urn:d.
      assertEquals( "1 3", root.getElementsByTagNameNS( "urn:p", "i" ).getLength() + " " + root.getElementsByTagNameNS( "urn:d", "*" ).getLength() );
      root.setAttributeNS( "urn:q", "q:c", "3" );
      root.removeAttributeNS( "urn:p", "b" );
      // Writing and reparsing shows that the added attribute is declared with its namespace.
      assertEquals( "3", new Document( document.toString() ).getRoot().getAttributeNS( "urn:q", "c" ) );
      assertFalse( root.hasAttributeNS( "urn:p", "b" ) );

      org.w3c.dom.Node[] made = { document.createElement( "k" ), document.createTextNode( "t" ), document.createComment( "c" ), document.createCDATASection( "d" ), document.createProcessingInstruction( "p", "q" ), document.createAttribute( "n" ) };
      String found = "";

      for (int i = 0; i < made.length; i++)
         found += made[ i ].getNodeType() + made[ i ].getNodeName() + made[ i ].getNodeValue() + " ";

      // Shows each created node's type code, name and value: an element has a null value, text and
      // comment use the names #text and #comment, a processing instruction gives its target and
      // data, and an attribute only its name.
      assertEquals( "1knull 3#textt 8#commentc 4#cdata-sectiond 7pq 2n ", found );
   }

   @Test
   public void removedReplacedOrClearedNodeLeavesItsOldListWhenAppendedElsewhere() throws Exception
   {
      Document document = new Document( "<a><b/><c/><d/><e/></a>" );
      Element a = document.getRoot();
      Element c = a.getElement( "c" );
      Element e = a.getElement( "e" );
      // Detaching c and b and replacing e must unlink them from a's child list.
      c.remove();
      a.getElement( "b" ).remove();
      e.replaceWith( new Element( "n" ) );

      Element holder = new Element( "h" );
      holder.addElement( c );
      holder.addElement( e );
      // toString(-1) writes with no indentation or line breaks, as both expected strings show.
      assertEquals( "<a><d/><n/></a>", a.toString( -1 ) );
      // d's previous-sibling link was updated when b and c left.
      assertNull( a.getElement( "d" ).getPreviousSibling() );
      // c and e, added to another element, leave a untouched.
      assertEquals( "<h><c/><e/></h>", holder.toString( -1 ) );

      NodeList list = new NodeList();
      Node node = new Node();
      list.append( node );
      list.append( new Node() );
      // clear empties the list; appending a former member to another list must not bring anything
      // back.
      list.clear();
      new NodeList().append( node );
      assertTrue( list.isEmpty() );
   }

   @Test
   public void attributeValueWithQuotesAndMarkupSurvivesWriteAndRead() throws Exception
   {
      // setRoot returns the new root element.
      Element element = new Document().setRoot( "a" );
      element.setAttribute( "v", "it's \"<&>\"" );
      // Both quote kinds and markup in one value must be escaped on write and restored on read.
      assertEquals( "it's \"<&>\"", new Document( element.getDocument().toString() ).getRoot().getAttribute( "v" ) );
   }

   @Test
   public void namespaceResolvesFromNearestAncestorThenContext() throws Exception
   {
      Hashtable context = new Hashtable();
      context.put( "q", "urn:ctx" );
      // The Hashtable maps prefixes the document never declares, here q, to namespaces.
      Document document = new Document( "<r xmlns='urn:d' xmlns:p='urn:p1'><m xmlns:p='urn:p2'><p:x q:y='1'/></m><p:z/></r>".getBytes(), context );
      Element x = document.getElement( new XPath( "r/m/p:x" ) );

      // p is rebound to urn:p2 on m, the nearest ancestor that declares it.
      assertEquals( "urn:p2", x.getNamespace() );
      // The default namespace comes from the root.
      assertEquals( "urn:d", x.getNamespace( "" ) );
      // z sits directly under the root, so p there still means urn:p1.
      assertEquals( "urn:p1", document.getRoot().getElement( "z" ).getNamespace() );
      // q resolves only through the context table.
      assertEquals( "1", x.getAttributeValue( "urn:ctx", "y" ) );
      // No prefix in scope at x maps to urn:p1, because p has been rebound there.
      assertNull( x.getNamespacePrefix( "urn:p1" ) );
   }

   @Test
   public void absentAttributeIsNullSoOnlyNilElementsAreNil() throws Exception
   {
      Element root = new Document( "<r xmlns:xsi='urn:xsi'><a xsi:nil='true'/><b>1</b></r>" ).getRoot();
      // An absent attribute is null, not an empty string, so b cannot look nil.
      assertNull( root.getElement( "b" ).getAttribute( "nil" ) );
      // xsi:nil='true' marks a as nil, while b, which lacks the attribute, is not nil.
      assertTrue( new EncodedReader( root.getElement( "a" ) ).isNil() );
      assertFalse( new EncodedReader( root.getElement( "b" ) ).isNil() );
   }
}
