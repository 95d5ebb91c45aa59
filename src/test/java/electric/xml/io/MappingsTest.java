/*
 * Checks that map files read by absolute path from a plain file or a jar decide the XML type names
 * that LiteralWriter writes, and that LiteralReader reads those names back into the same classes.
 * Each test writes a map into a temporary folder, calls Mappings.readMappings on it, and only then
 * writes an object, because the assertions rely on the names the map has registered. A map can
 * name one class, a whole package, or a schema complexType whose factory builds objects that have
 * no no-arg constructor.
 */
package electric.xml.io;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/**
 * Hand-written map files, read by absolute path, name the classes that the writers write.
 */
public class MappingsTest
{
    /**
     * Passed to each Namespaces given to a reader; the factory map also uses it as its schema
     * namespace.
     */
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static class Part
    {
        public String label;
    }

    public static class Crate
    {
        public Part part;
        public Part[] spares;
    }

    public static class Lid
    {
        public int size;
    }

    public static class Box
    {
        public String label;
        public int size;

        /**
         * There is no public no-arg constructor, so reading a Box depends on the factory that the
         * map names.
         */
        Box( String label, int size ) { this.label = label; this.size = size; }
        /**
         * Takes size as text and parses it, so the sub-element "3" is turned back into the int 3.
         */
        public static Box make( String label, String size ) { return new Box( label, Integer.parseInt( size )); }
    }

    private static String map( String body )
    {
        // Wraps the given entries in a mappings root under an XML declaration, so each test writes
        // only its own entries.
        return "<?xml version='1.0'?>\n<mappings>\n" + body + "\n</mappings>\n";
    }

    @Test
    public void mapFileNamesAClassAndPackageForTheLiteralWriter() throws Exception
    {
        File file = folder.newFile( "stock.map" );
        // Part has a class entry (urn:stock, Thing), and every other class in electric.xml.io
        // falls under the package entry (urn:io).
        java.nio.file.Files.write( file.toPath(), map( "<class java='electric.xml.io.MappingsTest$Part' namespace='urn:stock' name='Thing'/>\n"
            + "<package java='electric.xml.io' namespace='urn:io'/>" ).getBytes( "UTF-8" ));
        Mappings.readMappings( file.getAbsolutePath() );

        Crate crate = new Crate();
        crate.part = new Part();
        crate.part.label = "bolt";
        crate.spares = new Part[]{ crate.part };
        LiteralWriter writer = new LiteralWriter( "crate" );
        writer.writeObject( crate );

        Element root = writer.getDocument().getRoot();
        // Crate has no class entry, so the package entry gives it urn:io, and its local name is
        // the class name without the package.
        assertEquals( "urn:io:MappingsTest$Crate", root.getQName( root.getAttribute( "type" )));
        Element part = root.getElement( "part" );
        assertEquals( "urn:stock:Thing", part.getQName( part.getAttribute( "type" )));
        Element spares = root.getElement( "spares" );
        // The spares array is typed through its element type, so the class entry for Part gives it
        // Thing[].
        assertEquals( "urn:stock:Thing[]", spares.getQName( spares.getAttribute( "arrayType" )));

        // The reader gets only the written text, so the classes must be found again from the
        // urn:stock and urn:io names.
        Crate read = (Crate)new LiteralReader( new Document( writer.getDocument().toString() ).getRoot(), new Namespaces( XSD ) ).readObject();
        assertEquals( "bolt", read.part.label );
        // spares[0] is the same Part as part, and both read back with the label "bolt".
        assertEquals( "bolt", read.spares[ 0 ].label );
    }

    @Test
    public void mapFileInAJarIsRead() throws Exception
    {
        File jar = folder.newFile( "maps.jar" );
        ZipOutputStream out = new ZipOutputStream( new FileOutputStream( jar ));
        out.putNextEntry( new ZipEntry( "lid.map" ));
        out.write( map( "<class java='electric.xml.io.MappingsTest$Lid' namespace='urn:lids' name='Cover'/>" ).getBytes( "UTF-8" ));
        // Closing the stream finishes the zip file before readMappings opens it.
        out.close();
        Mappings.readMappings( jar.getAbsolutePath() );

        LiteralWriter writer = new LiteralWriter( "lid" );
        writer.writeObject( new Lid() );
        Element root = writer.getDocument().getRoot();
        assertEquals( "urn:lids:Cover", root.getQName( root.getAttribute( "type" )));
    }

    @Test
    public void factoryInTheMapMakesTheObjectFromItsSubElements() throws Exception
    {
        File file = folder.newFile( "box.map" );
        // The map is a schema whose complexType names the class and a factory call, and the call's
        // arguments are the names of the sub-elements label and size.
        java.nio.file.Files.write( file.toPath(), map( "<schema xmlns='" + XSD + "' xmlns:map='http://www.themindelectric.com/schema/' targetNamespace='urn:box'>"
            + "<complexType name='Box' map:class='electric.xml.io.MappingsTest$Box' map:factory='electric.xml.io.MappingsTest$Box.make( label, size )'>"
            + "<sequence><element name='label' type='string'/><element name='size' type='int'/></sequence></complexType></schema>" ).getBytes( "UTF-8" ));
        Mappings.readMappings( file.getAbsolutePath() );

        LiteralWriter writer = new LiteralWriter( "box" );
        writer.writeObject( new Box( "cup", 3 ));
        // The value "3" is read from the size element, passed to make as a string, and parsed back
        // to 3.
        Box read = (Box)new LiteralReader( new Document( writer.getDocument().toString() ).getRoot(), new Namespaces( XSD ) ).readObject();
        assertEquals( "cup", read.label );
        assertEquals( 3, read.size );
    }
}
