/*
 * Starts one Server for the whole class on port 18004. It publishes Calc from a command file at
 * /soap/calc and serves a www folder under the same path. The tests then check it from several
 * sides: raw SOAP, GET and form POST calls, ESP pages, the Invoke tool, a bound ICalc proxy, and
 * the Java2WSDL and WSDL2Java tools, whose output is compiled and run. Tests that need another
 * setup start their own program on a separate port in a fresh folder and stop it in finally. The
 * static helpers open connections without following redirects, post bodies, wrap SOAP envelopes
 * for Calc and read serialized results.
 */
package electric.glue.tools;

import electric.Programs;
import electric.net.soap.SOAPException;
import electric.registry.Registry;
import electric.wsdl.tools.WSDL2Java;
import electric.xml.Document;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The platform's programs as the README starts them: the web server, the server that publishes
 * a command file's services, and the tools that call it, each in its own JVM.
 */
public class ServerTest
{
    /**
     * Base URL of the shared server; every request to it builds on this.
     */
    static final String U = "http://localhost:18004/soap";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * The test class path plus the compiled test classes. It is set in start and reused for every
     * program that must load Calc.
     */
    static String classpath;
    /**
     * The shared server process, stopped once after all tests.
     */
    static Process server;

    /**
     * Counts its constructor calls, so a test can show that reading a fault naming this class
     * never builds one.
     */
    public static class Note
    {
        static int made;
        public Note() { made++; }
        public Note( String text ) { made++; }
    }

    /**
     * Writes the command file and a www folder holding a plain file, a welcome page and an ESP
     * page. It then launches Server with -x to publish and -d www to serve files, and waits for
     * the port before any test runs.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        File dir = folder.getRoot();
        write( new File( dir, "services.xml" ), "<commands><publish path='calc' class='electric.glue.tools.Calc' activation='application' description='a calculator'/></commands>" );
        write( new File( dir, "www/home.html" ), "<html>home</html>" );
        write( new File( dir, "www/a.txt" ), "a" );
        // The page tags an application Calc as calc, calls echo on the class, prints the name
        // parameter and adds the a parameter to 2; with a=5 the sum prints 7.
        write( new File( dir, "www/page.esp" ), "<%@ tag 'calc' 'electric.glue.tools.Calc' 'application' %>echo=<% electric.glue.tools.Calc.echo 'hi' %> name=<% '$name' %> sum=<% calc.add '$a' '2' %>" );

        // the last -cp wins: the programs get the test classes too, for Calc
        String tests = new File( Calc.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
        classpath = System.getProperty( "test.classpath" ) + File.pathSeparator + tests;
        server = Programs.start( dir, new String[]{ "-cp", classpath }, "electric.glue.tools.Server", U, "-x", "services.xml", "-d", "www" );
        Programs.waitForPort( 18004 );
    }

    @AfterClass
    public static void stop() throws Exception
    {
        Programs.stop( server );
    }

    /**
     * Runs for both Server and GLUEServer, each on port 18080 plus its index, with www as the
     * document base and home.html as the welcome file.
     */
    @Test
    public void webServerServesFilesRedirectsToTheWelcomeFileAndAnswersConditionalGets() throws Exception
    {
        String[] mains = { "electric.glue.tools.Server", "electric.glue.tools.GLUEServer" };
        for( int i = 0; i < mains.length; i++ )
        {
            File dir = folder.newFolder();
            write( new File( dir, "www/home.html" ), "<html>home</html>" );
            // Example: index 1 gives port 18081, used for GLUEServer.
            String url = "http://localhost:" + ( 18080 + i );
            Process web = Programs.start( dir, new String[ 0 ], mains[ i ], url, "-d", "www", "-f", "home.html" );
            try
            {
                Programs.waitForPort( 18080 + i );
                HttpURLConnection file = open( url + "/home.html" );
                assertEquals( mains[ i ], 200, file.getResponseCode() );
                assertEquals( "text/html", file.getContentType() );
                // 17 is the byte length of <html>home</html>.
                assertEquals( 17, file.getContentLength() );
                assertEquals( "<html>home</html>", Programs.read( file.getInputStream() ) );

                HttpURLConnection root = open( url + "/" );
                // open does not follow redirects, so the 302 itself and its Location header are
                // visible.
                assertEquals( 302, root.getResponseCode() );
                assertTrue( root.getHeaderField( "Location" ).endsWith( "/home.html" ) );

                HttpURLConnection conditional = open( url + "/home.html" );
                // Sends the file's own Last-Modified time back, so the server must answer 304.
                conditional.setIfModifiedSince( file.getLastModified() );
                assertEquals( 304, conditional.getResponseCode() );

                assertEquals( 404, open( url + "/missing.html" ).getResponseCode() );
                // The directory is made after the server started, and an empty subdirectory also
                // gets 404.
                new File( dir, "www/sub" ).mkdir();
                assertEquals( 404, open( url + "/sub/" ).getResponseCode() );

                HttpURLConnection range = open( url + "/home.html" );
                // Bytes 0 to 5 are inclusive, which is six bytes, so the body is <html> and
                // Content-Range reports the full length of 17.
                range.setRequestProperty( "Range", "bytes=0-5" );
                assertEquals( 206, range.getResponseCode() );
                assertEquals( "bytes 0-5/17", range.getHeaderField( "Content-Range" ) );
                assertEquals( "<html>", Programs.read( range.getInputStream() ) );
            }
            finally
            {
                Programs.stop( web );
            }
        }
    }

    /**
     * Against the shared server, checks: the WSDL with its endpoint address, the system admin
     * service, SOAP calls giving a result and a fault, and the same add reached by a GET query and
     * by a form POST.
     */
    @Test
    public void serverPublishesTheCommandFileOverWsdlSoapAndGetPost() throws Exception
    {
        HttpURLConnection wsdl = open( U + "/calc.wsdl" );
        assertEquals( 200, wsdl.getResponseCode() );
        String text = Programs.read( wsdl.getInputStream() );
        assertTrue( text, text.contains( "<soap:address location='http://127.0.0.1:18004/soap/calc'/>" ) );
        assertEquals( 200, open( U + "/system/admin.wsdl" ).getResponseCode() );

        HttpURLConnection add = soap( "add", "<arg0 xsi:type='xsd:int'>5</arg0><arg1 xsi:type='xsd:int'>7</arg1>" );
        assertEquals( 200, add.getResponseCode() );
        assertTrue( new Document( Programs.read( add.getInputStream() ) ).toString().contains( "<Result xsi:type='xsd:int'>12</Result>" ) );

        HttpURLConnection fail = soap( "fail", "<arg0 xsi:type='xsd:string'>boom</arg0>" );
        // fail throws CalcException with the message, and the fault arrives as HTTP 500. Its body
        // must be read from the error stream, because getInputStream throws on an error status.
        assertEquals( 500, fail.getResponseCode() );
        assertTrue( Programs.read( fail.getErrorStream() ).contains( "<faultstring>boom</faultstring>" ) );

        // GET and a POSTed form both answer the serialized result
        HttpURLConnection get = open( U + "/calc/add?a=1&b=2" );
        // The query names a and b match Calc.add's parameters. The octet-stream body is a
        // serialized Integer that result reads back.
        assertEquals( "application/octet-stream", get.getContentType() );
        assertEquals( Integer.valueOf( 3 ), result( get ) );
        // A null action means post sends no SOAPAction header.
        assertEquals( Integer.valueOf( 9 ), result( post( U + "/calc/add", "application/x-www-form-urlencoded", "a=4&b=5", null ) ) );
    }

    /**
     * -r services makes registry path services the root that URLs are resolved under. The service
     * published at services/calc is therefore reached at /soap/calc on port 18014.
     */
    @Test
    public void aRegistryRootOtherThanSlashFindsTheServicesUnderIt() throws Exception
    {
        File dir = folder.newFolder();
        write( new File( dir, "services.xml" ), "<commands><publish path='services/calc' class='electric.glue.tools.Calc'/></commands>" );
        // Its own folder and port keep the shared server untouched.
        Process rooted = Programs.start( dir, new String[]{ "-cp", classpath }, "electric.glue.tools.Server", "http://localhost:18014/soap", "-r", "services", "-x", "services.xml" );
        try
        {
            Programs.waitForPort( 18014 );
            assertEquals( 200, open( "http://localhost:18014/soap/calc.wsdl" ).getResponseCode() );
            assertEquals( Integer.valueOf( 3 ), result( open( "http://localhost:18014/soap/calc/add?a=1&b=2" ) ) );
        }
        finally
        {
            Programs.stop( rooted );
        }
    }

    /**
     * The www folder is served under /soap beside the services, and ESP pages see the query
     * parameters.
     */
    @Test
    public void documentBaseUnderTheServerPathServesFilesAndEspPages() throws Exception
    {
        assertEquals( "a", Programs.read( open( U + "/a.txt" ).getInputStream() ) );
        assertEquals( "echo=echo hi name=Bob sum=7", Programs.read( open( U + "/page.esp?name=Bob&a=5" ).getInputStream() ) );
        // Example: name=B%26b%3D1 decodes to B&b=1 and stays a single parameter value.
        assertEquals( "echo=echo hi name=B&b=1 sum=7", Programs.read( open( U + "/page.esp?name=B%26b%3D1&a=5" ).getInputStream() ) );
        // Without a, '$a' is not a number for calc.add, so the page fails with 500 and
        // NumberFormatException in the status message.
        HttpURLConnection failed = open( U + "/page.esp?name=Bob" );
        assertEquals( 500, failed.getResponseCode() );
        assertTrue( failed.getResponseMessage(), failed.getResponseMessage().contains( "NumberFormatException" ) );
    }

    /**
     * Invoke runs in its own JVM and prints either "result = " with the value or "exception: "
     * with the exception. The second element of Programs.run's result is the text matched here.
     */
    @Test
    public void invokePrintsTheResultOrTheException() throws Exception
    {
        File dir = folder.newFolder();
        String[] none = new String[ 0 ];
        assertEquals( "result = 3", ((String)Programs.run( dir, none, "electric.glue.tools.Invoke", U + "/calc.wsdl", "add", "1", "2" )[ 1 ]).trim() );
        // twice with 5 and bob prints only the returned 10; the greeting filled into the out
        // parameter is not part of that line.
        assertEquals( "result = 10", ((String)Programs.run( dir, new String[]{ "-cp", classpath }, "electric.glue.tools.Invoke", U + "/calc.wsdl", "twice", "5", "bob" )[ 1 ]).trim() );
        assertEquals( "exception: java.lang.NoSuchMethodException: nosuch", ((String)Programs.run( dir, none, "electric.glue.tools.Invoke", U + "/calc.wsdl", "nosuch", "1" )[ 1 ]).trim() );
        // Nothing in this class listens on port 18009, so the call ends in a RegistryException.
        String nothing = (String)Programs.run( dir, none, "electric.glue.tools.Invoke", "http://localhost:18009/soap/calc.wsdl", "add", "1", "2" )[ 1 ];
        assertTrue( nothing, nothing.trim().startsWith( "exception: electric.registry.RegistryException" ) );
    }

    /**
     * Binds ICalc to the WSDL in this JVM and checks each kind of call: primitives, a string, an
     * array, a bean, a declared exception with its extra field, and a one-way call.
     */
    @Test
    public void aBoundProxyReturnsTheServersResultsAndExceptions() throws Exception
    {
        ICalc calc = (ICalc)Registry.bind( U + "/calc.wsdl", ICalc.class );
        assertEquals( 3, calc.add( 1, 2 ) );
        assertEquals( "echo x", calc.echo( "x" ) );
        assertArrayEquals( new int[]{ 3, 2, 1 }, calc.reverse( new int[]{ 1, 2, 3 } ) );
        Point point = new Point();
        point.x = 1;
        point.name = "p";
        point = calc.move( point, 4 );
        assertEquals( 5, point.x );
        assertEquals( "p", point.name );
        try
        {
            calc.fail( "boom" );
            fail();
        }
        catch( CalcException e )
        {
            // 4 is the length of boom, set by Calc.fail and carried back through the fault.
            assertEquals( 4, e.code );
            assertEquals( "boom", e.getMessage() );
        }
        // a fault that names a class which is no exception makes none of it
        new SOAPException( new Document( "<Fault xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:n='http://www.themindelectric.com/package/electric.glue.tools/'><faultcode>Server</faultcode><faultstring>boom</faultstring>"
            + "<tme:exception xmlns:tme='http://www.themindelectric.com/'><name>electric.glue.tools.ServerTest$Note</name><object xsi:type='n:ServerTest$Note'/></tme:exception></Fault>" ).getRoot() );
        // made is still 0, so neither Note constructor ran while the fault was read.
        assertEquals( 0, Note.made );
        assertEquals( "", read( new File( folder.getRoot(), "Server.log" ) ) );

        // a one-way call gets an empty answer
        calc.ping( "hello", null );
        // last returns what ping stored, so the one-way call reached the server before last was
        // sent.
        assertEquals( "hello", calc.last() );
    }

    /**
     * Java2WSDL writes Calc.wsdl with the SOAP address, and with -g an HTTP GET binding. WSDL2Java
     * generates a calc package, whose CalcHelper a small Main uses to call add on the live server.
     */
    @Test
    public void java2wsdlAndWsdl2javaWriteFilesThatCompileAndCallTheServer() throws Exception
    {
        File dir = folder.newFolder();
        String[] cp = { "-cp", classpath };
        Programs.run( dir, cp, "electric.wsdl.tools.Java2WSDL", "electric.glue.tools.Calc", "-e", U + "/calc", "-d", "out" );
        assertTrue( read( new File( dir, "out/Calc.wsdl" ) ).contains( "<soap:address location='http://127.0.0.1:18004/soap/calc'/>" ) );
        Programs.run( dir, cp, "electric.wsdl.tools.Java2WSDL", "electric.glue.tools.Calc", "-e", U + "/calc", "-d", "outg", "-g" );
        assertTrue( read( new File( dir, "outg/Calc.wsdl" ) ).contains( "<http:binding verb='GET'/>" ) );

        Programs.run( dir, new String[ 0 ], "electric.wsdl.tools.WSDL2Java", U + "/calc.wsdl", "-d", "gen", "-p", "calc" );
        assertTrue( new File( dir, "gen/CalcHelper.java" ).exists() );
        write( new File( dir, "gen/Main.java" ), "public class Main { public static void main( String[] args ) throws Exception { System.out.println( calc.CalcHelper.bind().add( 2, 3 ) ); } }" );
        File classes = new File( dir, "classes" );
        classes.mkdirs();
        File[] sources = new File( dir, "gen" ).listFiles();
        // Six fixed javac options plus one slot per source in gen; three sources give a length of
        // 9.
        String[] javac = new String[ sources.length + 6 ];
        javac[ 0 ] = "-cp";
        javac[ 1 ] = classpath;
        javac[ 2 ] = "-d";
        javac[ 3 ] = classes.getPath();
        javac[ 4 ] = "-nowarn";
        javac[ 5 ] = "-Xlint:none";
        for( int i = 0; i < sources.length; i++ )
            javac[ i + 6 ] = sources[ i ].getPath();
        assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, javac ) );

        // classes is appended after the test class path, so Main and the generated calc package
        // both load.
        Object[] run = Programs.run( dir, new String[]{ "-cp", classpath + File.pathSeparator + classes }, "Main" );
        assertEquals( "5", ((String)run[ 1 ]).trim() );

        // a Windows path keeps its backslashes in the helper's string literal
        StringWriter helper = new StringWriter();
        WSDL2Java.writeHelper( null, "Calc", "ICalc", "C:\\wsdl\\calc.wsdl", new PrintWriter( helper ) );
        assertTrue( helper.toString(), helper.toString().contains( "bind( \"C:\\\\wsdl\\\\calc.wsdl\" )" ) );
    }

    /**
     * Redirects are not followed, so tests see a 302 and its Location directly.
     */
    static HttpURLConnection open( String url ) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection)new URL( url ).openConnection();
        connection.setInstanceFollowRedirects( false );
        return connection;
    }

    static HttpURLConnection post( String url, String type, String body, String action ) throws Exception
    {
        HttpURLConnection connection = open( url );
        connection.setDoOutput( true );
        connection.setRequestProperty( "Content-Type", type );
        if( action != null )
            connection.setRequestProperty( "SOAPAction", action );
        OutputStream out = connection.getOutputStream();
        out.write( body.getBytes( "UTF-8" ) );
        out.close();
        return connection;
    }

    /**
     * Wraps the arguments in an encoded SOAP envelope whose body element is named after the
     * method. It is posted to /calc with the method name, in quotes, as SOAPAction.
     */
    static HttpURLConnection soap( String method, String args ) throws Exception
    {
        String envelope = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
            + " soap:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'><soap:Body><n:" + method + " xmlns:n='http://tempuri.org/electric.glue.tools.Calc'>"
            + args + "</n:" + method + "></soap:Body></soap:Envelope>";
        return post( U + "/calc", "text/xml; charset=UTF-8", envelope, "\"" + method + "\"" );
    }

    /**
     * Makes missing parent folders first, so paths such as www/home.html can be written into a
     * fresh folder.
     */
    static void write( File file, String text ) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write( file.toPath(), text.getBytes( "UTF-8" ) );
    }

    static String read( File file ) throws Exception
    {
        return new String( Files.readAllBytes( file.toPath() ), "UTF-8" );
    }

    /**
     * Reads one Java-serialized object from the body, as the GET and form calls answer.
     */
    static Object result( HttpURLConnection connection ) throws Exception
    {
        return new java.io.ObjectInputStream( connection.getInputStream() ).readObject();
    }
}
