/*
 * Runs Java2Schema in its own JVM, through Programs.run, on classes that the test compiles from
 * source strings into a temporary folder. It checks the .xsd and .map files the tool writes, and
 * the exit status and message when the class cannot be loaded. The helpers compile, mainClasses,
 * run and read are shared with EnumTest and Schema2JavaTest: compile builds the classes,
 * mainClasses gives javac a class path it can use, and run puts the compiled classes in front of
 * test.classpath.
 */
package electric.xml.io.tools;

import electric.Programs;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs java2schema as its README command does, in its own JVM, on classes compiled into a temp
 * folder that is put before the class path.
 */
public class Java2SchemaTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Order reaches Item through an array field and a direct field, so the tool must write schemas
     * for both classes and an ArrayOfItem type.
     */
    static final String ORDER = "package my;\npublic class Order {\n  public int id;\n  public String customer;\n  private long stamp;\n"
        + "  public long getStamp() { return stamp; }\n  public void setStamp( long stamp ) { this.stamp = stamp; }\n"
        + "  public Item[] items;\n  public java.util.Vector tags;\n  public Item main;\n}\n";
    static final String ITEM = "package my;\npublic class Item {\n  public String name;\n  public int count;\n}\n";

    /**
     * Writes the sources into dir/src and compiles them into dir/classes; returns the classes dir.
     */
    static File compile( File dir, String classPath, String... namesAndSources ) throws Exception
    {
        File classes = new File( dir, "classes" );
        classes.mkdirs();
        // Four fixed arguments plus one path per name/source pair: for example, 4 strings make 2
        // files and 6 arguments.
        String[] args = new String[ namesAndSources.length / 2 + 4 ];
        args[ 0 ] = "-d";
        args[ 1 ] = classes.getPath();
        args[ 2 ] = "-cp";
        args[ 3 ] = classPath;
        for( int i = 0; i < namesAndSources.length; i += 2 )
        {
            File source = new File( dir, "src/" + namesAndSources[ i ] );
            source.getParentFile().mkdirs();
            Files.write( source.toPath(), namesAndSources[ i + 1 ].getBytes( "UTF-8" ));
            // The pair at index i becomes argument 4 + i/2, so i = 0 goes to 4 and i = 2 goes to
            // 5.
            args[ 4 + i / 2 ] = source.getPath();
        }
        // Null streams make javac use the standard input, output and error; a nonzero status fails
        // the test before any class is loaded.
        assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, args ));
        return classes;
    }

    /**
     * test.classpath without its "lib/*" entries, which javac does not expand.
     */
    static String mainClasses()
    {
        StringBuffer buffer = new StringBuffer();
        // The test.classpath system property must be set, or split is called on null.
        String[] entries = System.getProperty( "test.classpath" ).split( File.pathSeparator );
        for( int i = 0; i < entries.length; i++ )
            if( !entries[ i ].endsWith( "*" ))
                buffer.append( buffer.length() > 0 ? File.pathSeparator : "" ).append( entries[ i ] );
        return buffer.toString();
    }

    /**
     * Runs the tool with classes before test.classpath: the later -cp wins.
     */
    static Object[] run( File dir, File classes, String main, String... args ) throws Exception
    {
        // With no classes folder, no JVM arguments are given.
        String[] jvmArgs = classes == null ? new String[ 0 ] : new String[]{ "-cp", classes.getPath() + File.pathSeparator + System.getProperty( "test.classpath" ) };
        return Programs.run( dir, jvmArgs, main, args );
    }

    static String read( File file ) throws Exception
    {
        return new String( Files.readAllBytes( file.toPath() ), "UTF-8" );
    }

    @Test
    public void writesSchemasOfTheClassAndItsTypesAndAMapFile() throws Exception
    {
        File dir = folder.getRoot();
        File classes = compile( dir, mainClasses(), "my/Order.java", ORDER, "my/Item.java", ITEM );

        Object[] result = run( dir, classes, "electric.xml.io.tools.Java2Schema", "my.Order", "-d", "out", "-o", "out" );
        assertEquals( result[ 1 ].toString(), 0, result[ 0 ] );

        String order = read( new File( dir, "out/Order.xsd" ));
        // The ArrayOfItem reference is prefixed, so only ":ArrayOfItem'" is matched and the prefix
        // can be anything.
        assertTrue( order, order.contains( "<complexType name='Order'>" ) && order.contains( "name='stamp' type='long'" ) && order.contains( ":ArrayOfItem'" ));
        String item = read( new File( dir, "out/Item.xsd" ));
        assertTrue( item, item.contains( "<complexType name='Item'>" ) && item.contains( "name='count' type='int'" ));
        String map = read( new File( dir, "out/Order.map" ));
        // The single map file names both classes and also has entries for ArrayOfItem and Vector.
        assertTrue( map, map.contains( "map:class='my.Order'" ) && map.contains( "map:class='my.Item'" ) && map.contains( "name='ArrayOfItem'" ) && map.contains( "name='Vector'" ));
    }

    @Test
    public void aClassThatDoesNotLoadIsReported() throws Exception
    {
        File dir = folder.getRoot();
        Object[] result = run( dir, null, "electric.xml.io.tools.Java2Schema", "my.Missing", "-d", "out", "-o", "out" );

        // A class that cannot be loaded makes the tool exit with 255 and print the exception and
        // its usage line.
        assertEquals( 255, result[ 0 ] );
        assertTrue( result[ 1 ].toString(), result[ 1 ].toString().contains( "ClassNotFoundException: my.Missing" ) && result[ 1 ].toString().contains( "usage: java2schema" ));
        // Nothing is written when the class cannot be loaded, not even the out folder.
        assertFalse( new File( dir, "out" ).exists() );
    }
}
