/*
 * Runs the Enum tool twice in a separate JVM, once with string values and once with -t int. It
 * then compiles the two generated sources into package my and loads them through a new class
 * loader to check valueOf and getValue.
 */
package electric.xml.io.tools;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/**
 * Runs enum as its README command does, for String and int values, and compiles what it writes.
 */
public class EnumTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesEnumerationClassesThatCompile() throws Exception
    {
        File dir = folder.getRoot();
        // Passing null for classes starts the JVM with no extra class path; result[0] is the exit
        // status and result[1] the output, which is shown if the status is not 0.
        Object[] result = Java2SchemaTest.run( dir, null, "electric.xml.io.tools.Enum", "my.Color", "red", "green", "blue", "-d", "out" );
        assertEquals( result[ 1 ].toString(), 0, result[ 0 ] );
        result = Java2SchemaTest.run( dir, null, "electric.xml.io.tools.Enum", "my.Size", "1", "2", "-t", "int", "-d", "out" );
        assertEquals( result[ 1 ].toString(), 0, result[ 0 ] );

        // The tool writes into out with no package folders, so the sources are compiled again
        // under my/ to match their package line.
        File classes = Java2SchemaTest.compile( new File( dir, "build" ), Java2SchemaTest.mainClasses(),
            "my/Color.java", Java2SchemaTest.read( new File( dir, "out/Color.java" )), "my/Size.java", Java2SchemaTest.read( new File( dir, "out/Size.java" )));
        ClassLoader loader = new URLClassLoader( new URL[]{ classes.toURI().toURL() }, getClass().getClassLoader() );

        Class color = loader.loadClass( "my.Color" );
        // valueOf("green") must return the same constant that the static field green holds.
        assertEquals( color.getField( "green" ).get( null ), color.getMethod( "valueOf", String.class ).invoke( null, "green" ));
        Class size = loader.loadClass( "my.Size" );
        Object two = size.getMethod( "valueOf", String.class ).invoke( null, "2" );
        // With -t int, valueOf parses "2" and getValue gives back the Integer 2.
        assertEquals( Integer.valueOf( 2 ), size.getMethod( "getValue" ).invoke( two ));
    }
}
