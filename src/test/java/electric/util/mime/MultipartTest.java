/*
 * Drives multipart/related bodies through Multipart and MIMEData in two ways. End to end, it
 * starts a server process that publishes Attachments and calls it through a client binding, first
 * directly and then through a one-shot relay. In memory, it builds bodies by hand or from
 * formatted parts and parses them back. The part separator is static state set through
 * MIMEData.setMimePartSeparator, so a test that changes it puts it back in a finally block. Parsed
 * parts are stored under the dataDirectory context property, which points into the temporary
 * folder so a test can count what was left there.
 */
package electric.util.mime;

import electric.Programs;
import electric.registry.Registry;
import electric.util.Context;
import electric.util.io.Streams;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Reads multipart/related bodies laid out as electric.net.soap.http.MultipartBuilder sends them:
 * EOL, separator, EOL, headers, EOL, content, EOL for the SOAP part, separator, EOL, headers, EOL,
 * content, EOL for each attachment, then the separator and "--".
 */
public class MultipartTest
{
    /**
     * The boundary in TYPE, and, prefixed with two dashes, the separator every in-memory body is
     * framed with.
     */
    private static final String BOUNDARY = "MIME_boundary42";
    /**
     * The start parameter names root.xml, the Content-Location the in-memory bodies give their
     * first part, which then comes back as the start part.
     */
    private static final String TYPE = "Multipart/Related; boundary=" + BOUNDARY + "; type=text/xml; start=\"<thismessage:/root.xml>\"";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The contract the client binding is made from; the published class implements it so both
     * sides agree on the operations and their part arguments.
     */
    public interface IAttachments
    {
        String join( MIMEData a, MIMEData b, MIMEData c ) throws IOException;

        MIMEData upper( MIMEData a ) throws IOException;
    }

    public static class Attachments implements IAttachments
    {
        /**
         * Brackets each part's text so an empty part stays visible; a null third argument becomes
         * the word null, which shows that a null attachment arrives as null.
         */
        public String join( MIMEData a, MIMEData b, MIMEData c ) throws IOException
        {
            return "[" + content( a ) + "][" + content( b ) + "][" + ( c == null ? "null" : content( c ) ) + "]";
        }

        public MIMEData upper( MIMEData a ) throws IOException
        {
            return new MIMEData( content( a ).toUpperCase(), "text/plain" );
        }
    }

    @Test
    public void attachmentsReachAPublishedServiceAndComeBack() throws Exception
    {
        File dir = folder.getRoot();
        Files.write( new File( dir, "services.xml" ).toPath(), "<commands><publish path='files' class='electric.util.mime.MultipartTest$Attachments'/></commands>".getBytes() );
        // The directory or jar the test classes were loaded from, added to the server's classpath
        // so it can load the nested Attachments class named in services.xml.
        String tests = new File( MultipartTest.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
        // The server runs in its own process with the temporary folder as its working directory
        // and reads the publish command from services.xml; the rest of its classpath comes from
        // the test.classpath system property.
        Process server = Programs.start( dir, new String[]{ "-cp", System.getProperty( "test.classpath" ) + File.pathSeparator + tests }, "electric.glue.tools.Server", "http://localhost:18122/soap", "-x", "services.xml" );
        try
        {
            // Waits for the server to accept connections, because binding fetches the WSDL from it
            // at once.
            Programs.waitForPort( 18122 );
            Context context = new Context();
            // Parts the client receives go under a subfolder of the temporary folder.
            context.setProperty( "dataDirectory", new File( dir, "client" ).getPath() );
            IAttachments files = (IAttachments)Registry.bind( "http://localhost:18122/soap/files.wsdl", IAttachments.class, context );
            // Covers a stream part of unknown length (-1), a byte-array part whose CRLF must
            // arrive unchanged, and a null attachment.
            assertEquals( "[u1][two\r\nlines][null]", files.join( new MIMEData( stream( "u1" ), -1, "text/plain" ), new MIMEData( "two\r\nlines".getBytes() ), null ) );
            assertEquals( "HELLO", content( files.upper( new MIMEData( "hello", "text/plain" ) ) ) );

            // through a relay that writes the content types of the call and its answer in lowercase
            final ServerSocket listener = new ServerSocket( 18131 );
            // Serves exactly one connection. It reads one whole request and forwards it lowered,
            // then reads the whole answer and returns it lowered, then closes all three sockets,
            // so a second call through the relay would find no listener.
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        Socket client = listener.accept();
                        Socket service = new Socket( "127.0.0.1", 18122 );
                        service.getOutputStream().write( lowered( client.getInputStream() ) );
                        client.getOutputStream().write( lowered( service.getInputStream() ) );
                        client.close();
                        service.close();
                        listener.close();
                    }
                    catch( IOException e )
                    {
                    }
                }
            }.start();
            // Calls now go to the relay, while the WSDL below is still fetched from the server
            // itself.
            context.setProperty( "endpoint", "http://localhost:18131/soap/files" );
            files = (IAttachments)Registry.bind( "http://localhost:18122/soap/files.wsdl", IAttachments.class, context );
            // Passes only if both the server and the client accept multipart/related written in
            // lowercase.
            assertEquals( "HELLO", content( files.upper( new MIMEData( "hello", "text/plain" ) ) ) );
        }
        finally
        {
            Programs.stop( server );
        }
    }

    /**
     * reads an HTTP message with a Content-Length, its multipart content type in lowercase
     */
    static byte[] lowered( InputStream stream ) throws IOException
    {
        // Reads the header block one byte at a time up to the blank line that ends it, so that no
        // body byte is consumed early.
        InputStream in = new BufferedInputStream( stream );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while( !out.toString( "ISO-8859-1" ).endsWith( "\r\n\r\n" ) )
            out.write( in.read() );
        // Lowercased only to find the header name; apart from the one replacement below, the bytes
        // returned keep their case.
        String head = out.toString( "ISO-8859-1" ).toLowerCase();
        // Points just past the 15 characters of content-length:, so for the line content-length:
        // 42 the text up to the CRLF trims to 42. The message must carry this header.
        int at = head.indexOf( "content-length:" ) + 15;
        // Copies exactly that many body bytes and stops, leaving the connection open for the reply
        // instead of reading to end of stream.
        for( int i = Integer.parseInt( head.substring( at, head.indexOf( "\r\n", at ) ).trim() ); i > 0; i-- )
            out.write( in.read() );
        // ISO-8859-1 maps each byte to one char and back, so the body survives the string round
        // trip; only the first occurrence of Multipart/Related is rewritten.
        return out.toString( "ISO-8859-1" ).replaceFirst( "Multipart/Related", "multipart/related" ).getBytes( "ISO-8859-1" );
    }

    @Test
    public void readsPartsWithAndWithoutContentLength() throws Exception
    {
        // The separator the formatted parts below are framed with; it must match TYPE's boundary
        // for the body to parse.
        MIMEData.setMimePartSeparator( "--" + BOUNDARY );
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The start part declares a Content-Length of 7, the length of <soap/>, while the next
        // part has none and ends only at the separator after it.
        body.write( ("\r\n--" + BOUNDARY + "\r\nContent-Location: root.xml\r\nContent-Length: 7\r\n\r\n<soap/>\r\n").getBytes() );
        body.write( ("--" + BOUNDARY + "\r\nContent-Location: a.txt\r\n\r\nunsized one\r\n").getBytes() );
        // A string part whose length is known up front, followed by a stream part of unknown
        // length (-1) that comes last before the closing separator.
        write( body, new MIMEData( "sized", "text/plain" ), "b.txt" );
        write( body, new MIMEData( stream( "unsized last" ), -1, "text/plain" ), "c.txt" );
        body.write( ("--" + BOUNDARY + "--").getBytes() );

        Multipart multipart = read( body.toByteArray() );
        MIMEData[] others = multipart.getOtherParts();

        // The start part is kept apart from the rest, so the three attachments are numbered from
        // zero in body order.
        assertEquals( "<soap/>", content( multipart.getStartPart() ));
        assertEquals( 3, others.length );
        assertEquals( "thismessage:/a.txt", others[ 0 ].getContentLabel() );
        assertEquals( "unsized one", content( others[ 0 ] ));
        assertEquals( "sized", content( others[ 1 ] ));
        assertEquals( "thismessage:/c.txt", others[ 2 ].getContentLabel() );
        assertEquals( "unsized last", content( others[ 2 ] ));

        // a part read here and sent on under another separator is framed with that one, and its length counts it
        MIMEData received = read( body.toByteArray() ).getOtherParts()[ 1 ];
        // The part read again from a fresh parse is the one written with a known length; it is now
        // sent on under a different separator.
        MIMEData.setMimePartSeparator( "--other" );
        try
        {
            // The formatted length must count the new separator and not the one the part was read
            // under; otherwise a sender would declare a wrong length for the body.
            assertEquals( received.getFormattedContentLength(), Streams.readFully( received.getFormattedInputStream() ).length );
        }
        finally
        {
            MIMEData.setMimePartSeparator( "--" + BOUNDARY );
        }
    }

    @Test
    public void readsAStartPartWithoutLengthAndRejectsBadBodies() throws Exception
    {
        String body = "\r\n--" + BOUNDARY + "\r\nContent-Location: root.xml\r\n\r\n<soap/>\r\n--" + BOUNDARY + "--";
        Multipart multipart = read( body.getBytes() );
        assertEquals( "<soap/>", content( multipart.getStartPart() ));
        assertEquals( 0, multipart.getOtherParts().length );

        // The first body is cut 12 characters short, so the closing --MIME_boundary42-- shrinks to
        // --MIME_ and no full separator follows the part. The second body promises 99 bytes but
        // supplies 7 and no separator.
        String[] bad = { body.substring( 0, body.length() - 12 ), "\r\n--" + BOUNDARY + "\r\nContent-Length: 99\r\n\r\n<soap/>" };
        int files = folder.getRoot().list().length;
        for( int i = 0; i < bad.length; i++ )
        {
            try
            {
                read( bad[ i ].getBytes() );
                // fail throws AssertionError, which is not an IOException, so a read that succeeds
                // escapes the catch and fails the test.
                fail( bad[ i ] );
            }
            catch( IOException expected )
            {
            }
        }
        // a part that could not be read leaves no file behind
        assertEquals( files, folder.getRoot().list().length );
        try
        {
            // A content type without a boundary parameter must be refused.
            new Multipart( new ByteArrayInputStream( body.getBytes() ), "Multipart/Related; type=text/xml", null, new Context() );
            fail();
        }
        catch( IOException expected )
        {
        }
    }

    /**
     * Gives the part a Content-Location, then appends it as MIMEData frames it under the current
     * separator.
     */
    private void write( ByteArrayOutputStream body, MIMEData part, String location ) throws Exception
    {
        part.setContentLocation( location );
        body.write( Streams.readFully( part.getFormattedInputStream() ));
    }

    /**
     * Parses with the fixed TYPE and stores parts in the temporary folder, where the leftover
     * count above looks.
     */
    private Multipart read( byte[] body ) throws Exception
    {
        Context context = new Context();
        context.setProperty( "dataDirectory", folder.getRoot().getPath() );
        return new Multipart( new ByteArrayInputStream( body ), TYPE, null, context );
    }

    private static InputStream stream( String text )
    {
        return new ByteArrayInputStream( text.getBytes() );
    }

    /**
     * Reads the whole part and decodes it with the platform charset, which is enough for the ASCII
     * text used here.
     */
    private static String content( MIMEData part ) throws IOException
    {
        return new String( Streams.readFully( part.getInputStream() ));
    }
}
