/*
 * Runs the tools in both directions: Java2Schema turns a compiled my.Order into Order.xsd, then
 * Schema2Java turns that schema back into orders.Order source and a map file. The generated class
 * is compiled, loaded through a temporary context class loader, and its map is read. One instance
 * is then written and read with the literal writer and reader. The checks confirm that the map
 * gives the type the urn:orders namespace and that the strings, arrays, long and class all come
 * back.
 */
package electric.xml.io.tools;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs java2schema and then schema2java on its Order.xsd as the README commands do, compiles the
 * generated classes and lets their map file name them when they are written and read.
 */
public class Schema2JavaTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static final String ORDER = "package my;\npublic class Order {\n  public int id;\n  public String customer;\n  public boolean paid;\n"
        + "  public String[] items;\n  public int[] counts;\n"
        + "  public java.util.Date when;\n  private long stamp;\n"
        + "  public long getStamp() { return stamp; }\n  public void setStamp( long stamp ) { this.stamp = stamp; }\n}\n";

    @Test
    public void generatedClassesCompileAndTheirMapNamesThem() throws Exception
    {
        File dir = folder.getRoot();
        // An empty class path is enough, since Order uses only JDK classes.
        File classes = Java2SchemaTest.compile( new File( dir, "my" ), "", "my/Order.java", ORDER );
        // a map file in a class path directory is read by default: package my gets its own namespace
        Files.write( new File( classes, "my.map" ).toPath(), "<mappings><package java='my' namespace='urn:orders'/></mappings>".getBytes( "UTF-8" ));
        // The classes folder goes first on the class path, so both my.Order and my.map can be seen
        // by the tool.
        Object[] result = Java2SchemaTest.run( dir, classes, "electric.xml.io.tools.Java2Schema", "my.Order", "-d", "out", "-o", "out" );
        assertEquals( result[ 1 ].toString(), 0, result[ 0 ] );

        // Schema2Java needs only the schema file, so no class path is added; -p sets the package
        // of the generated code.
        result = Java2SchemaTest.run( dir, null, "electric.xml.io.tools.Schema2Java", "out/Order.xsd", "-d", "gen", "-p", "orders", "-o", "gen" );
        assertEquals( result[ 1 ].toString(), 0, result[ 0 ] );
        String java = Java2SchemaTest.read( new File( dir, "gen/Order.java" ));
        // The private stamp, reached through a getter and setter, comes back as a public field,
        // while the Date and String[] keep their Java types.
        assertTrue( java, java.contains( "package orders;" ) && java.contains( "public long stamp;" ) && java.contains( "public java.util.Date when;" ) && java.contains( "public String[] items;" ));
        String map = Java2SchemaTest.read( new File( dir, "gen/Order.map" ));
        assertTrue( map, map.contains( "xmlns:map='http://www.themindelectric.com/schema/'" ) && map.contains( "targetNamespace='urn:orders'" ) && map.contains( "map:class='orders.Order'" ));

        // The generated source is compiled on its own into gen/classes.
        File generated = Java2SchemaTest.compile( new File( dir, "gen" ), "", "orders/Order.java", java );
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The generated class is loaded through the context loader; the finally block restores the
        // old loader so later tests do not see it.
        Thread.currentThread().setContextClassLoader( new URLClassLoader( new URL[]{ generated.toURI().toURL() }, loader ));
        try
        {
            // Reads the gen folder, where Schema2Java wrote Order.map, so orders.Order gets the
            // urn:orders name.
            Mappings.readMappings( new File( dir, "gen" ).getAbsolutePath() );
            Class orderClass = Thread.currentThread().getContextClassLoader().loadClass( "orders.Order" );
            Object order = orderClass.newInstance();
            orderClass.getField( "customer" ).set( order, "Ann" );
            orderClass.getField( "stamp" ).setLong( order, 99 );
            orderClass.getField( "items" ).set( order, new String[]{ "pen", "ink" } );
            orderClass.getField( "counts" ).set( order, new int[]{ 2, 3 } );

            LiteralWriter writer = new LiteralWriter( "order" );
            writer.writeObject( order );
            Element root = writer.getDocument().getRoot();
            assertEquals( "urn:orders:Order", root.getQName( root.getAttribute( "type" )));

            Object read = new LiteralReader( new Document( writer.getDocument().toString() ).getRoot(), new Namespaces( "http://www.w3.org/2001/XMLSchema" )).readObject();
            assertEquals( orderClass, read.getClass() );
            assertEquals( "Ann", orderClass.getField( "customer" ).get( read ));
            // Reflection boxes the long field, so the expected value is Long 99, not the int 99.
            assertEquals( Long.valueOf( 99 ), orderClass.getField( "stamp" ).get( read ));
            assertEquals( "ink", ((String[])orderClass.getField( "items" ).get( read ))[ 1 ] );
            assertEquals( 3, ((int[])orderClass.getField( "counts" ).get( read ))[ 1 ] );
        }
        finally
        {
            Thread.currentThread().setContextClassLoader( loader );
        }
    }
}
