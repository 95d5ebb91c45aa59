/*
 * Runs the Activate tool with electric.home set to a temporary folder and checks the license.xml
 * it saves there and the messages it prints. One test calls main in this JVM through activate,
 * which swaps System.out and the property and restores both. The other starts a new JVM so it can
 * read that run's exit status.
 */
package electric.util.license;

import electric.util.license.tools.Activate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivateTest
{
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void savesPrintsAndReportsInvalid() throws Exception
    {
        // A user and code are saved even though the code does not validate, and the tool reports
        // the file's path and the invalid data.
        String saved = activate( "-u", "someone", "-a", "01-2345-6789" );
        File file = new File( home.getRoot(), "license.xml" );
        assertTrue( saved, saved.contains( "new activation information has been saved" ));
        assertTrue( saved, saved.contains( "invalid registration data" ));
        assertTrue( saved, saved.contains( file.getAbsolutePath() ));

        String text = new String( java.nio.file.Files.readAllBytes( file.toPath() ), "UTF-8" );
        // The saved file holds both values as they were given.
        assertTrue( text, text.contains( "someone" ) && text.contains( "01-2345-6789" ));

        // -e reads the saved file back and reports it as still invalid.
        String shown = activate( "-e" );
        assertTrue( shown, shown.contains( "invalid registration data" ));

        file.delete();
        // Once the file is deleted, -e reports missing information instead.
        shown = activate( "-e" );
        assertTrue( shown, shown.contains( "missing activation information" ));
    }

    @Test
    public void userWithoutCodeExitsWithUsage() throws Exception
    {
        // The child uses this JVM's java.home and class path, with electric.home passed as a
        // system property.
        Process process = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
            "-cp", System.getProperty( "java.class.path" ), "-Delectric.home=" + home.getRoot(),
            Activate.class.getName(), "-u", "someone" ).redirectErrorStream( true ).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String out = new String( electric.util.io.Streams.readFully( process.getInputStream() ));
        assertEquals( out, 255, process.waitFor() );
        assertTrue( out, out.contains( "missing activation code" ) && out.contains( "usage: activate" ));
        // Nothing is saved when the code is missing.
        assertTrue( !new File( home.getRoot(), "license.xml" ).exists() );
    }

    private String activate( String... args ) throws Exception
    {
        PrintStream out = System.out;
        String old = System.getProperty( "electric.home" );
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes sure everything printed is in the buffer when main returns.
        System.setOut( new PrintStream( buffer, true ));
        System.setProperty( "electric.home", home.getRoot().getPath() );

        try
        {
            Activate.main( args );
        }
        finally
        {
            System.setOut( out );
            // An unset property is cleared, because setProperty rejects a null value.
            if ( old == null )
                System.clearProperty( "electric.home" );
            else
                System.setProperty( "electric.home", old );
        }

        return buffer.toString();
    }
}
