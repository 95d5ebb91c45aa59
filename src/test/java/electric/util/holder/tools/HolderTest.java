/*
 * Runs the Holder tool in a separate JVM and checks what it writes: an Out and an InOut holder
 * source for each class named. Holders for java classes go under the electric.util.holder package,
 * and holders for other classes go in the class's own package. The first test compiles the sources
 * with the system Java compiler and loads them, proving they implement the holder interfaces and
 * carry a value. The second test checks that bad arguments print usage and write no files.
 */
package electric.util.holder.tools;

import electric.Programs;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HolderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesHoldersThatCompile() throws Exception
    {
        File dir = folder.getRoot();
        // The result holds the exit status first and the captured output second. The output is
        // passed as the assert message so a failure shows it.
        Object[] result = Programs.run( dir, new String[ 0 ], Holder.class.getName(), "java.util.Date", "my.Thing", "-d", "out" );
        assertEquals( result[ 1 ].toString(), 0, result[ 0 ] );

        // the files go flat into out/, whatever their package
        File out = new File( dir, "out" );
        // Each class gets its simple name plus Out and plus InOut.
        String[] names = { "DateOut", "DateInOut", "ThingOut", "ThingInOut" };
        for( int i = 0; i < names.length; i++ )
            assertTrue( names[ i ], new File( out, names[ i ] + ".java" ).isFile() );

        // java.util.Date's holders go in electric.util.holder plus the class's own package.
        assertTrue( text( out, "DateOut" ).contains( "package electric.util.holder.java.util;" ));
        assertTrue( text( out, "DateInOut" ).contains( "package electric.util.holder.java.util;" ));
        // A class outside java keeps its own package for its holders.
        assertTrue( text( out, "ThingInOut" ).contains( "package my;" ));

        // my.Thing has to exist for its holders to compile
        File thing = new File( out, "Thing.java" );
        // A minimal my.Thing is written beside the holders so javac can resolve it in the same
        // run.
        Files.write( thing.toPath(), "package my; public class Thing {}".getBytes() );
        File classes = new File( dir, "classes" );
        classes.mkdir();
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // javac compiles against the class path in the test.classpath property and writes to
        // classes/. A result of 0 means every file compiled.
        int code = javac.run( null, null, null, "-cp", System.getProperty( "test.classpath" ), "-d", classes.getPath(),
            thing.getPath(), new File( out, "DateOut.java" ).getPath(), new File( out, "DateInOut.java" ).getPath(),
            new File( out, "ThingOut.java" ).getPath(), new File( out, "ThingInOut.java" ).getPath() );
        assertEquals( 0, code );

        // Delegating to the test's loader makes the holder interfaces resolve to the same classes
        // this test checks against.
        ClassLoader loader = new URLClassLoader( new URL[]{ classes.toURI().toURL() }, getClass().getClassLoader() );
        Class dateInOut = loader.loadClass( "electric.util.holder.java.util.DateInOut" );
        assertTrue( electric.util.holder.IInOut.class.isAssignableFrom( dateInOut ));
        assertTrue( electric.util.holder.IOut.class.isAssignableFrom( loader.loadClass( "my.ThingOut" )));
        java.util.Date date = new java.util.Date( 0 );
        // An InOut holder's constructor takes the held type and stores the argument in value.
        Object holder = dateInOut.getConstructor( java.util.Date.class ).newInstance( date );
        assertEquals( date, dateInOut.getField( "value" ).get( holder ));
    }

    @Test
    public void plainDashAndMissingDirectoryShowUsage() throws Exception
    {
        File dir = folder.getRoot();
        // A lone dash is rejected with a message and the usage text.
        Object[] result = Programs.run( dir, new String[ 0 ], Holder.class.getName(), "java.util.Date", "-" );
        String output = result[ 1 ].toString();
        assertTrue( output, output.contains( "a plain - is not a valid argument" ) && output.contains( "usage: holder" ));
        assertFalse( new File( dir, "DateOut.java" ).exists() );

        // A trailing -d has no value and is reported the same way.
        result = Programs.run( dir, new String[ 0 ], Holder.class.getName(), "java.util.Date", "-d" );
        output = result[ 1 ].toString();
        assertTrue( output, output.contains( "missing value for -d" ) && output.contains( "usage: holder" ));
        // Neither rejected run leaves a holder file behind.
        assertFalse( new File( dir, "DateOut.java" ).exists() );
    }

    private static String text( File dir, String name ) throws Exception
    {
        // Reading as UTF-8 keeps the contains checks independent of the platform charset.
        return new String( Files.readAllBytes( new File( dir, name + ".java" ).toPath() ), "UTF-8" );
    }
}
