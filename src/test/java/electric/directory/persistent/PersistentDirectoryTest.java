/*
 * Checks the persistent registry store end to end. Before each test a Calc service is compiled and
 * described in a command file. In each test a first run with -x publishes the service into a store
 * folder and exits, and a second run without -x must serve it from the store alone. Every program
 * runs in its own JVM with the temp folder as its working directory, so relative names such as
 * "store" and "services.xml" resolve there. start waits for the port, and for Server also for the
 * admin service, then either returns the live process or stops a publishing run. One test drives
 * PersistentDirectory directly in this JVM.
 */
package electric.directory.persistent;

import electric.Programs;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Server -p/-pd, GLUEServer -p and the electric.persistence.* properties, each run in its own JVM
 * as the README's commands; my.Calc is compiled into the temp folder, which is the class path's ".".
 */
public class PersistentDirectoryTest
{
    /**
     * Main class of the program most tests launch; start compares the main class against it to
     * decide whether to also wait for system/admin.
     */
    private static final String SERVER = "electric.glue.tools.Server";

    /**
     * The folder is made anew for each test method, so one test's store and logs never reach the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Root of the temporary folder. It is the child processes' working directory and the base of
     * every store path the assertions read.
     */
    private File dir;

    /**
     * Builds what every test needs: my.Calc compiled in place, so its class file sits beside its
     * source under my/, and a command file that publishes it at path calc with application
     * activation.
     */
    @Before
    public void writeServiceAndCommands() throws Exception
    {
        dir = folder.getRoot();
        File source = new File( dir, "my/Calc.java" );
        source.getParentFile().mkdirs();
        Files.write( source.toPath(), "package my; public class Calc { public int add( int a, int b ) { return a + b; } }".getBytes() );
        // The compiler returns 0 on success, so a failed compile stops the setup before any server
        // starts. --release 8 compiles against the Java 8 API.
        assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, "--release", "8", source.getPath() ) );
        // The publish path becomes the service's URL segment: calc under /soap is reached at
        // /soap/calc.
        Files.write( new File( dir, "services.xml" ).toPath(),
            "<commands><publish path=\"calc\" class=\"my.Calc\" activation=\"application\" description=\"adds\"/></commands>".getBytes() );
    }

    /**
     * The first run publishes into store and exits, leaving a calc.xml that must name my.Calc. The
     * second run, given only the store, must answer both WSDL and SOAP for calc.
     */
    @Test
    public void serverStoresPublishedServiceAndServesItAfterRestart() throws Exception
    {
        // "-p / store" mounts the store at registry path "/", so the entry for service calc is
        // written as store/calc.xml.
        start( 18210, new String[ 0 ], SERVER, "http://localhost:18210/soap", "-p", "/", "store", "-x", "services.xml" );
        String stored = new String( Files.readAllBytes( new File( dir, "store/calc.xml" ).toPath() ), "UTF-8" );
        assertTrue( stored, stored.contains( "my.Calc" ) );

        // There is no -x this time, so start returns the running process, and calc can only come
        // from the store.
        Process server = start( 18210, new String[ 0 ], SERVER, "http://localhost:18210/soap", "-p", "/", "store" );
        try
        {
            assertServed( "http://localhost:18210/soap/calc" );
        }
        finally
        {
            // Stopping in finally frees port 18210 even when an assertion fails.
            Programs.stop( server );
        }
    }

    /**
     * With -pd the store is kept and watched while the server runs, so files added to or removed
     * from it change what is served.
     */
    @Test
    public void serverPdKeepsTheStoreAndSyncsIt() throws Exception
    {
        start( 18211, new String[ 0 ], SERVER, "http://localhost:18211/soap", "-pd", "/", "store", "-x", "services.xml" );
        Process server = start( 18211, new String[ 0 ], SERVER, "http://localhost:18211/soap", "-pd", "/", "store" );
        try
        {
            assertServed( "http://localhost:18211/soap/calc" );

            // within a sync cycle a file copied into the store is served and a deleted one is gone
            Files.copy( new File( dir, "store/calc.xml" ).toPath(), new File( dir, "store/added.xml" ).toPath() );
            // Deleting calc.xml must unpublish calc within a sync cycle.
            new File( dir, "store/calc.xml" ).delete();
            // Polls up to 150 times, 100 ms apart, about 15 seconds, until the deleted service's
            // WSDL answers 404. The assertion after the loop fails if it never does.
            for ( int i = 0; i < 150 && status( "http://localhost:18211/soap/calc.wsdl" ) != 404; i++ )
                Thread.sleep( 100 );
            assertEquals( 404, status( "http://localhost:18211/soap/calc.wsdl" ) );
            // added.xml is a byte copy of calc.xml, yet it is served at path added, so the served
            // path follows the file name.
            assertServed( "http://localhost:18211/soap/added" );
        }
        finally
        {
            Programs.stop( server );
        }
    }

    /**
     * GLUEServer given a store with no registry path mounts it at the root, so the service is
     * again at /soap/calc. For GLUEServer, start waits only for the port.
     */
    @Test
    public void aStoreGivenAloneIsMountedAtTheRoot() throws Exception
    {
        start( 18212, new String[ 0 ], "electric.glue.tools.GLUEServer", "http://localhost:18212/soap", "-p", "store", "-x", "services.xml" );
        Process server = start( 18212, new String[ 0 ], "electric.glue.tools.GLUEServer", "http://localhost:18212/soap", "-p", "store" );
        try
        {
            assertServed( "http://localhost:18212/soap/calc" );
        }
        finally
        {
            Programs.stop( server );
        }
    }

    /**
     * electric.persistence.directory alone makes a publishing run record into store. Adding
     * electric.persistence.registry mounts that store at /kept. Adding
     * electric.persistence.delete=yes as well must leave the service unserved and its file gone.
     */
    @Test
    public void persistenceProperties() throws Exception
    {
        // The properties go in jvmArgs, so start places them after -cp and before the main class.
        start( 18213, new String[]{ "-Delectric.persistence.directory=store" }, SERVER, "http://localhost:18213/soap", "-x", "services.xml" );
        // The file still exists after the publishing run has been stopped, so the publish was
        // written to disk.
        assertTrue( new File( dir, "store/calc.xml" ).exists() );

        Process server = start( 18213, new String[]{ "-Delectric.persistence.directory=store", "-Delectric.persistence.registry=/kept" },
            SERVER, "http://localhost:18213/soap" );
        try
        {
            // registry=/kept puts the same stored entry under kept in the URL.
            assertServed( "http://localhost:18213/soap/kept/calc" );
        }
        finally
        {
            Programs.stop( server );
        }

        // Order matters: this run reuses the store the first run filled. The assertions then check
        // that with delete=yes neither the WSDL nor calc.xml remains.
        server = start( 18213, new String[]{ "-Delectric.persistence.directory=store", "-Delectric.persistence.registry=/kept",
            "-Delectric.persistence.delete=yes" }, SERVER, "http://localhost:18213/soap" );
        try
        {
            assertEquals( 404, status( "http://localhost:18213/soap/kept/calc.wsdl" ) );
            assertFalse( new File( dir, "store/calc.xml" ).exists() );
        }
        finally
        {
            Programs.stop( server );
        }
    }

    /**
     * Uses PersistentDirectory in this JVM. An entry written below a subdirectory by a plain
     * instance must survive opening the same root with sync on, and sync must be on for the
     * subdirectory too.
     */
    @Test
    public void syncIsTurnedOnForSubdirectoriesWithoutClearingThem() throws Exception
    {
        String root = new File( dir, "store" ).getPath();
        // This instance is thrown away at once; the entry reaches disk under root before the
        // syncing instance opens it.
        new PersistentDirectory( root ).put( "sub/entry", "kept" );

        // The second argument turns sync on; the assertions show that this does not clear what is
        // already stored.
        PersistentDirectory directory = new PersistentDirectory( root, true );
        try
        {
            assertEquals( "kept", directory.get( "sub/entry" ) );
            assertTrue( directory.getSync() );
            // get on a subdirectory name returns a PersistentDirectory, hence the cast.
            assertTrue( ((PersistentDirectory) directory.get( "sub" )).getSync() );
        }
        finally
        {
            // Sync is switched back off whether or not the assertions pass.
            directory.setSync( false );
        }
    }

    /**
     * Starts the program with "." on its class path (this -cp follows Programs' own, so it wins) and waits for its port; Server also for the end
     * of the platform's startup, which publishes system/admin last and may still run once the port
     * is open. A start that publishes is stopped again at once.
     */
    private Process start( int port, String[] jvmArgs, String main, String... args ) throws Exception
    {
        // The JVM arguments are -cp, then the class path, then the caller's jvmArgs. The array
        // needs two slots beyond jvmArgs; one -D property gives a length of 3.
        String[] cp = new String[ jvmArgs.length + 2 ];
        cp[ 0 ] = "-cp";
        // "." is the working directory dir, where my/Calc.class was compiled.
        cp[ 1 ] = System.getProperty( "test.classpath" ) + File.pathSeparator + ".";
        System.arraycopy( jvmArgs, 0, cp, 2, jvmArgs.length );
        // The child runs in dir, so relative paths in args and properties resolve against the temp
        // folder.
        Process process = Programs.start( dir, cp, main, args );
        try
        {
            Programs.waitForPort( port );
            // Only for Server: polls system/admin.wsdl every 100 ms. After 100 failed polls, about
            // 10 seconds, it throws, and the catch below turns that into the log dump.
            for ( int i = 0; main.equals( SERVER ) && status( "http://localhost:" + port + "/soap/system/admin.wsdl" ) != 200; i++ )
                if ( i < 100 )
                    Thread.sleep( 100 );
                else
                    throw new IllegalStateException( "the platform did not start" );
        }
        catch ( Exception e )
        {
            Programs.stop( process );
            // The log is named after the main class's simple name, so electric.glue.tools.Server
            // gives Server.log in dir. Its text becomes the exception message, which shows what
            // the program logged before the failed start.
            throw new IllegalStateException( new String( Files.readAllBytes( new File( dir, main.substring( main.lastIndexOf( '.' ) + 1 ) + ".log" ).toPath() ) ), e );
        }

        // Without -x the caller gets the running process and must stop it.
        if ( !java.util.Arrays.asList( args ).contains( "-x" ) )
            return process;

        // A run given -x is stopped as soon as it is up and null is returned, so callers only use
        // the result of runs without -x.
        Programs.stop( process );
        return null;
    }

    /**
     * Checks a service two ways. Its WSDL must describe an add operation, and a SOAP add of 2 and
     * 3 posted to the service URL must come back with a Result of 5.
     */
    private static void assertServed( String url ) throws Exception
    {
        String wsdl = Programs.read( new URL( url + ".wsdl" ).openStream() );
        assertTrue( wsdl, wsdl.contains( "name='add'" ) );

        HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
        connection.setDoOutput( true );
        connection.setRequestProperty( "Content-Type", "text/xml" );
        connection.setRequestProperty( "SOAPAction", "\"add\"" );
        OutputStream out = connection.getOutputStream();
        // The body element's namespace ends in the class name my.Calc. The arguments are named
        // arg0 and arg1 and typed xsd:int.
        out.write( ( "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
            + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><soap:Body><n:add xmlns:n='http://tempuri.org/my.Calc'>"
            + "<arg0 xsi:type='xsd:int'>2</arg0><arg1 xsi:type='xsd:int'>3</arg1></n:add></soap:Body></soap:Envelope>" ).getBytes( "UTF-8" ) );
        // Closing the stream completes the request body; the response is read only after that.
        out.close();
        String response = Programs.read( connection.getInputStream() );
        assertTrue( response, response.contains( ">5</Result>" ) );
    }

    /**
     * Returns only the HTTP status, for example 404 once a service is gone from the store. It
     * disconnects each time, so the polling loops do not pile up connections.
     */
    private static int status( String url ) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
        try
        {
            return connection.getResponseCode();
        }
        finally
        {
            connection.disconnect();
        }
    }
}
