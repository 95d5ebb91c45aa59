/*
 * Round-trips one Order object graph through LiteralWriter and LiteralReader and through
 * EncodedWriter and EncodedReader, then compares the result field by field. The graph holds a
 * shared Item, a null array slot, a null string, a mixed Vector, a Hashtable and a long that is
 * reached only through a getter and setter. Other tests cover encoded hrefs that point to objects
 * added to the reader rather than to elements, a null array parameter written as nil, a type
 * prefix with no namespace declared, and UDDI Contact and Phone objects.
 */
package electric.xml.io;

import electric.uddi.Contact;
import electric.uddi.Phone;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaException;
import electric.xml.rpc.In;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Object graphs written and read back as literal XML and with SOAP encoding. Each reader gets
 * the text of the written document and a new Namespaces, so types are found by their names.
 */
public class SerializationTest
{
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public static class Item
    {
        public String name;
        public int count;

        public Item() {}
        public Item( String name, int count ) { this.name = name; this.count = count; }

        /**
         * Compares the count first and then the name through same, so a null name equals only
         * another null name.
         */
        public boolean equals( Object o ) { return o instanceof Item && count == ((Item)o).count && same( name, ((Item)o).name ); }
        public String toString() { return name + "*" + count; }
    }

    public static class Order
    {
        public int id;
        public double total;
        public boolean paid;
        public String customer;
        public String note;
        /**
         * Private, so it can travel only through getStamp and setStamp; the literal test checks
         * that 99 comes back.
         */
        private long stamp;
        public Item[] items;
        public Vector tags;
        public Hashtable extra;
        public Item main;

        public long getStamp() { return stamp; }
        public void setStamp( long stamp ) { this.stamp = stamp; }

        public boolean equals( Object o )
        {
            Order x = (Order)o;
            // Compares arrays element by element and the Vector, Hashtable and main item through
            // same, so the two graphs must match in content, not in identity.
            return id == x.id && total == x.total && paid == x.paid && same( customer, x.customer ) && same( note, x.note ) && stamp == x.stamp
                && Arrays.equals( items, x.items ) && same( tags, x.tags ) && same( extra, x.extra ) && same( main, x.main );
        }

        public String toString() { return id + " " + total + " " + paid + " " + customer + " " + note + " " + stamp + " " + Arrays.toString( items ) + " " + tags + " " + extra + " " + main; }
    }

    static boolean same( Object a, Object b )
    {
        // Null-safe equality: two nulls are equal, and a null never equals a non-null value.
        return a == null ? b == null : a.equals( b );
    }

    private static Order order()
    {
        Order order = new Order();
        order.id = 7;
        order.total = 12.5;
        order.paid = true;
        order.customer = "Ann";
        order.setStamp( 99 );
        order.main = new Item( "pen", 2 );
        // items[0] is the same object as main, and the last slot is null, so the writers must
        // handle both a shared reference and a null element.
        order.items = new Item[]{ order.main, new Item( "ink", 1 ), null };
        order.tags = new Vector();
        order.tags.addElement( "a" );
        // The Vector mixes a String and an Integer, so each element has to be written with its own
        // type.
        order.tags.addElement( new Integer( 3 ) );
        order.extra = new Hashtable();
        order.extra.put( "k", new Item( "cap", 4 ) );
        return order;
    }

    private static Document reparse( Document document ) throws Exception
    {
        // Prints the document and parses the text again, so the reader sees only what was written
        // to XML.
        return new Document( document.toString() );
    }

    @Test
    public void literalWriterAndReaderGiveAnEqualGraph() throws Exception
    {
        Order order = order();
        LiteralWriter writer = new LiteralWriter( "order" );
        writer.writeObject( order );

        Document document = reparse( writer.getDocument() );
        Order read = (Order)new LiteralReader( document.getRoot(), new Namespaces( XSD ) ).readObject();

        assertEquals( order, read );
        // note is never set in order(), so this checks that a null string stays null instead of
        // becoming an empty string.
        assertNull( read.note );
        assertEquals( 99, read.getStamp() );
    }

    @Test
    public void encodedWritesASharedObjectOnceAndReadsItBackAsOne() throws Exception
    {
        Order order = order();
        EncodedWriter writer = new EncodedWriter( "order" );
        writer.writeObject( order );

        String text = writer.getDocument().toString();
        // With SOAP encoding, the shared Item is written once under id0, and the other place it
        // appears refers to it through href='#id0'.
        assertTrue( text, text.contains( "id='id0'" ) && text.contains( "href='#id0'" ));

        Order read = (Order)new EncodedReader( reparse( writer.getDocument() ).getRoot(), new Namespaces( XSD ) ).readObject();
        assertEquals( order, read );
        // Because of the href, the reader gives items[0] and main one object, not two equal
        // copies.
        assertSame( read.items[ 0 ], read.main );
    }

    @Test
    public void encodedHrefWithoutElementFindsAnAddedObject() throws Exception
    {
        // Mappings.getNamespace gives whatever namespace the package currently has, so the
        // hand-written xsi:type resolves even when a map has changed that namespace.
        Document document = new Document( "<order xmlns:xsi='" + XSD + "-instance' xsi:type='ns:SerializationTest$Order' xmlns:ns='" + Mappings.getNamespace( "electric.xml.io" ) + "'>"
            + "<customer href='#att'/><note href='cid:1'/></order>" );
        EncodedReader reader = new EncodedReader( document.getRoot(), new Namespaces( XSD ) );
        // The '#att' href finds its object under the key "att" without the '#', while the 'cid:1'
        // href is looked up whole, as added on the next line.
        reader.addObject( "att", "attached" );
        reader.addObject( "cid:1", "other" );

        Order read = (Order)reader.readObject();
        assertEquals( "attached", read.customer );
        assertEquals( "other", read.note );
    }

    @Test
    public void aNullArrayParameterIsWrittenNilAndAnUndeclaredTypePrefixIsReported() throws Exception
    {
        // maxOccurs='unbounded' makes the items parameter an array of strings.
        Element schema = new Document( "<element xmlns='" + XSD + "' name='items' type='string' maxOccurs='unbounded'/>" ).getRoot();
        LiteralWriter writer = new LiteralWriter( "request" );
        // A null value is passed as the request, so the items array parameter has nothing to
        // write.
        new In( new SchemaElement( new Namespaces( XSD ), "urn:t", schema ), 1 ).writeRequest( writer, null );
        Element items = writer.getDocument().getRoot().getElement( "items" );
        // The items element must still be there and carry the nil marker that EncodedReader.isNil
        // reports.
        assertTrue( writer.getDocument().toString(), items != null && new EncodedReader( items ).isNil() );

        try
        {
            // The ns prefix is never declared, so the type cannot be resolved, and the
            // SchemaException message must quote the prefixed name.
            new LiteralReader( new Document( "<order xmlns:xsi='" + XSD + "-instance' xsi:type='ns:Order'/>" ).getRoot(), new Namespaces( XSD ) ).readObject();
            fail();
        }
        catch( SchemaException exception )
        {
            assertTrue( exception.getMessage(), exception.getMessage().contains( "ns:Order" ) );
        }
    }

    @Test
    public void serializableObjectsWriteAndReadThemselves() throws Exception
    {
        Contact contact = new Contact( "Ann" );
        contact.setUseType( "tech" );
        Phone phone = new Phone( "555" );
        phone.setUseType( "home" );
        contact.addPhone( phone );
        // The second phone has no use type set, so only the first phone's use type is checked
        // after the read.
        contact.addPhone( new Phone( "556" ));

        LiteralWriter writer = new LiteralWriter( "contact" );
        writer.writeObject( contact );
        Contact read = (Contact)new LiteralReader( reparse( writer.getDocument() ).getRoot(), new Namespaces( XSD ) ).readObject();

        assertEquals( "Ann", read.getPersonName() );
        assertEquals( "tech", read.getUseType() );
        assertEquals( 2, read.getPhones().length );
        // The phones come back in the order they were added.
        assertEquals( "555", read.getPhones()[ 0 ].getNumber() );
        assertEquals( "home", read.getPhones()[ 0 ].getUseType() );
        assertEquals( "556", read.getPhones()[ 1 ].getNumber() );
    }
}
