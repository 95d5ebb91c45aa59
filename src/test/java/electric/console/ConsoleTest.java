/*
 * Tests the web console end to end. One server process is started for the class in a temporary
 * folder; it publishes Calc from a services.xml written there, serves the console pages from
 * src/main/console, and every test talks to it over HTTP. Helpers act as a browser: get and post
 * expect status 200 and return the body, send stops before redirects, and link and field scrape
 * hrefs and hidden inputs from the returned pages. Tests share one server and its published
 * services.
 */
package electric.console;

import electric.Programs;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The console's pages, served as the README starts them, used as a browser would.
 */
public class ConsoleTest
{
    /**
     * The console's endpoint; its port must match the one start waits for.
     */
    private static final String U = "http://localhost:18301/console";
    private static final String WSDL = U + "/calc.wsdl";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both are set once in start and reused by the test that launches a second server.
     */
    private static Process server;
    private static String[] jvmArgs;

    @BeforeClass
    public static void start() throws Exception
    {
        File dir = folder.getRoot();
        // The command file publishes Calc at path calc with application activation and a
        // description, which the home page and inspector tests expect to find.
        Files.write( new File( dir, "services.xml" ).toPath(),
            "<commands><publish path='calc' class='electric.console.Calc' activation='application' description='a calculator'/></commands>".getBytes() );

        // the last -cp wins: the server gets the test classes too, for Calc
        String tests = new File( Calc.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
        jvmArgs = new String[]{ "-cp", System.getProperty( "test.classpath" ) + File.pathSeparator + tests };
        // The server is given the console endpoint, -d with the console page directory and -x with
        // the command file; its output goes to Server.log in the folder.
        server = Programs.start( dir, jvmArgs, "electric.glue.tools.Server", U, "-d", new File( "src/main/console" ).getAbsolutePath(), "-x", "services.xml" );
        // The process starts asynchronously, so tests wait until the port accepts connections.
        Programs.waitForPort( 18301 );
    }

    @AfterClass
    public static void stop() throws Exception
    {
        Programs.stop( server );
    }

    @Test
    public void homePageListsServicesWithInspectorLinks() throws Exception
    {
        String page = get( "endpoint.esp?url=" + U );
        // The home page lists each service as an inspector link followed by its class, activation
        // and description, with & escaped as &amp; in the href; the built-in /system/admin service
        // is listed as well.
        assertTrue( page, page.contains( "<a href='inspector.esp?url=" + U + "&amp;urn=/calc'>/calc</a> electric.console.Calc, application (a calculator)" ));
        assertTrue( page, page.contains( "<a href='inspector.esp?url=" + U + "&amp;urn=/system/admin'>/system/admin</a>" ));
    }

    @Test
    public void inspectorShowsServiceAndOperationsInvokeOnServer() throws Exception
    {
        String page = get( "inspector.esp?url=" + U + "&urn=/calc" );
        assertTrue( page, page.contains( "description: a calculator<br>" ) && page.contains( "class: electric.console.Calc<br>" ) && page.contains( "mode: application<br>" ));
        // The activation radio button that matches the published mode is pre-checked.
        assertTrue( page, page.contains( "value=\"application\" checked>" ));

        // link undoes the &amp; escaping so the operation page can be fetched.
        String add = get( link( page, "add" ));
        assertTrue( add, add.contains( "name='arg0'" ) && add.contains( "name='arg1'" ) && add.contains( "<b>Result </b>&lt;int&gt;" ));
        assertTrue( add, add.contains( "press send button" ));

        // the form sends its hidden fields and the arguments back to the page
        String index = field( add, "index" );
        // The hidden index from the operation page selects add, and arguments 2 and 40 must come
        // back as 42 under the result heading.
        String result = post( "methodFrameset.esp", "send=" + WSDL + "&wsdl=" + WSDL + "&index=" + index + "&url=" + U + "&urn=/calc&arg0=2&arg1=40" );
        assertTrue( result, result.contains( "<h3>result</h3>\n42\n" ));

        String echo = get( link( page, "echo" ));
        // This post carries no url or urn fields; '+' in the form body decodes to a space, so the
        // echoed text is "hi there".
        result = post( "methodFrameset.esp", "send=" + WSDL + "&wsdl=" + WSDL + "&index=" + field( echo, "index" ) + "&arg0=hi+there" );
        assertTrue( result, result.contains( "<h3>result</h3>\nhi there\n" ));
    }

    @Test
    public void javaInterfaceAndHelperShownForWSDL() throws Exception
    {
        String page = get( "wsdl.esp?wsdl=" + WSDL );
        assertTrue( page, page.contains( "<a href=\"java.esp?wsdl=" + WSDL + "\">" ));

        page = get( "java.esp?wsdl=" + WSDL );
        // The generated interface is named ICalc with arguments arg0 and arg1, and the helper
        // class binds to the WSDL address.
        assertTrue( page, page.contains( "public interface ICalc" ) && page.contains( "int add( int arg0, int arg1 );" ));
        assertTrue( page, page.contains( "public class CalcHelper" ) && page.contains( "return bind( \"" + WSDL + "\" );" ));
    }

    @Test
    public void addedServiceAnswersSOAPAndDeletedOneGoes() throws Exception
    {
        HttpURLConnection saved = send( "save.esp", "url=" + U + "&urn=calc2&className=electric.console.Calc&description=second&mode=request" );
        // A successful save answers with a 302 to the new service's inspector page, so send is
        // used to see the redirect instead of following it.
        assertEquals( 302, saved.getResponseCode() );
        assertTrue( saved.getHeaderField( "Location" ), saved.getHeaderField( "Location" ).startsWith( "inspector.esp?url=" + U + "&urn=/calc2&" ));
        assertTrue( get( "endpoint.esp?url=" + U ).contains( "urn=/calc2'>/calc2</a> electric.console.Calc, request (second)" ));

        // A hand-built SOAP request calls add directly on the new endpoint, without the console;
        // the answer must hold 5 in a Result element.
        String envelope = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
            + "<n:add xmlns:n='urn:x'><arg0>2</arg0><arg1>3</arg1></n:add></soap:Body></soap:Envelope>";
        HttpURLConnection soap = open( "calc2" );
        soap.setRequestProperty( "Content-Type", "text/xml" );
        soap.setRequestProperty( "SOAPAction", "\"add\"" );
        write( soap, envelope );
        String answer = Programs.read( soap.getInputStream() );
        assertTrue( answer, answer.contains( ">5</Result>" ));

        String page = post( "delete.esp", "url=" + U + "&urn=/calc2" );
        assertTrue( page, page.contains( "service deleted OK" ));
        // After deletion the service no longer appears on the home page.
        assertFalse( get( "endpoint.esp?url=" + U ).contains( "/calc2" ));
    }

    @Test
    public void markupInTheURLStaysTextOnTheResultPages() throws Exception
    {
        post( "save.esp", "url=" + U + "&urn=calc3&className=electric.console.Calc&description=&mode=request" );
        // Both deletes pass URLs holding quotes, tags and percent escapes, encoded once; the
        // result pages must show them HTML-escaped, with %3C kept as written rather than decoded.
        String deleted = post( "delete.esp", "url=" + URLEncoder.encode( U + "/system/admin.wsdl?a=\"<i>\"%3Cb%3E", "UTF-8" ) + "&urn=/calc3" );
        String failed = post( "delete.esp", "url=" + URLEncoder.encode( U + "?a=\"<i>\"%3Cb%3E", "UTF-8" ) + "&urn=/calc3" );
        assertTrue( deleted, deleted.contains( "?a=&quot;&lt;i&gt;&quot;%3Cb%3E\">here</a>" ));
        assertTrue( failed, failed.contains( "?a=&quot;&lt;i&gt;&quot;%3Cb%3E/system/admin.wsdl" ));
    }

    @Test
    public void emptyOrUnknownClassAndUnknownServiceLandOnFailurePage() throws Exception
    {
        // An empty class name and an unknown one each lead to the failure page, and neither leaves
        // a /bad service behind.
        String page = post( "save.esp", "url=" + U + "&urn=bad&className=&description=&mode=application" );
        assertTrue( page, page.contains( "<title>failure</title>" ) && page.contains( "invalid class name" ));
        page = post( "save.esp", "url=" + U + "&urn=bad&className=no.Such&description=&mode=application" );
        assertTrue( page, page.contains( "<title>failure</title>" ) && page.contains( "ClassNotFoundException: no.Such" ));
        assertFalse( get( "endpoint.esp?url=" + U ).contains( "/bad" ));

        page = post( "delete.esp", "url=" + U + "&urn=/nothing" );
        // Deleting a path that was never published also leads to the failure page.
        assertTrue( page, page.contains( "<title>failure</title>" ) && page.contains( "cannot unpublish /nothing" ));
    }

    @Test
    public void consoleManagesTheServicesOfAnotherServer() throws Exception
    {
        String other = "http://localhost:18302/soap";
        // A second server without the console directory publishes the same services, and this
        // console manages it through the url parameter.
        Process second = Programs.start( folder.newFolder(), jvmArgs, "electric.glue.tools.Server", other, "-x", new File( folder.getRoot(), "services.xml" ).getPath() );
        try
        {
            Programs.waitForPort( 18302 );
            // The port can open before the admin WSDL is served, so this polls up to 100 times,
            // 100 ms apart, for a 200 answer.
            for( int i = 0; i < 100 && ((HttpURLConnection)new URL( other + "/system/admin.wsdl" ).openConnection()).getResponseCode() != 200; i++ )
                Thread.sleep( 100 );
            String page = get( "inspector.esp?url=" + other + "&urn=/calc" );
            String add = get( link( page, "add" ));
            String result = post( "methodFrameset.esp", "send=" + other + "/calc.wsdl&wsdl=" + other + "/calc.wsdl&index=" + field( add, "index" ) + "&arg0=2&arg1=40" );
            assertTrue( result, result.contains( "<h3>result</h3>\n42\n" ));

            assertEquals( 302, send( "save.esp", "url=" + other + "&urn=calc2&className=electric.console.Calc&description=second&mode=request" ).getResponseCode() );
            assertTrue( get( "endpoint.esp?url=" + other ).contains( "urn=/calc2'>/calc2</a> electric.console.Calc, request (second)" ));
            assertTrue( post( "delete.esp", "url=" + other + "&urn=/calc2" ).contains( "service deleted OK" ));
            assertFalse( get( "endpoint.esp?url=" + other ).contains( "/calc2" ));
        }
        finally
        {
            // The second server is stopped even when an assertion fails.
            Programs.stop( second );
        }
    }

    private static String link( String page, String operation )
    {
        // Finds the first link whose text is exactly the operation name; if none is found the test
        // fails with the page as its message.
        Matcher matcher = Pattern.compile( "href='([^']*)'>" + operation + "<" ).matcher( page );
        assertTrue( page, matcher.find() );
        // Spaces are encoded as %20 so the link can be used in a URL.
        return matcher.group( 1 ).replace( "&amp;", "&" ).replace( " ", "%20" );
    }

    private static String field( String page, String name )
    {
        // Matches an input whose name attribute is directly followed by its value attribute in
        // double quotes.
        Matcher matcher = Pattern.compile( "name=\"" + name + "\" value=\"([^\"]*)\"" ).matcher( page );
        assertTrue( page, matcher.find() );
        return matcher.group( 1 );
    }

    private static HttpURLConnection open( String path ) throws Exception
    {
        return (HttpURLConnection)new URL( U + "/" + path ).openConnection();
    }

    private static void write( HttpURLConnection connection, String body ) throws Exception
    {
        connection.setDoOutput( true );
        OutputStream out = connection.getOutputStream();
        out.write( body.getBytes( "UTF-8" ));
        out.close();
    }

    private static String get( String path ) throws Exception
    {
        HttpURLConnection connection = open( path );
        // A non-200 status fails the test, with the path as the message.
        assertEquals( path, 200, connection.getResponseCode() );
        return Programs.read( connection.getInputStream() );
    }

    // the form's post, with the redirects a browser follows
    private static String post( String path, String form ) throws Exception
    {
        HttpURLConnection connection = open( path );
        connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
        write( connection, form );
        // HttpURLConnection follows redirects by default, so the 200 checked here belongs to the
        // final page.
        assertEquals( path, 200, connection.getResponseCode() );
        return Programs.read( connection.getInputStream() );
    }

    // the form's post, without following the redirect
    private static HttpURLConnection send( String path, String form ) throws Exception
    {
        HttpURLConnection connection = open( path );
        connection.setInstanceFollowRedirects( false );
        connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
        write( connection, form );
        return connection;
    }
}
