/*
 * Checks the HTTP helpers: header reading and writing in HTTPHeaders, query splitting in HTTPUtil,
 * and chunked body decoding in ChunkedInputStream. Each test reads from an in-memory stream. It
 * checks what was parsed and also where the stream was left, because the body is read from the
 * same stream afterwards.
 */
package electric.util.http;

import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class HTTPHelpersTest
{
    @Test
    public void headersReadAndWrite() throws Exception
    {
        // Header names match without regard to case, repeated headers keep their order, and the
        // empty line ends the headers.
        InputStream in = stream( "Host: h:8080\r\nAccept: a\r\naccept: b\r\nContent-Length: 12\r\n\r\nbody" );
        HTTPHeaders headers = new HTTPHeaders();
        headers.readHeaders( in );

        assertEquals( "h:8080", headers.getHeader( "host" ));
        assertEquals( "a", headers.getHeader( "ACCEPT" ));
        assertEquals( Collections.list( headers.getHeaders( "Accept" )), java.util.Arrays.asList( "a", "b" ));
        assertEquals( 12, headers.getIntHeader( "Content-Length" ));
        // getIntHeader returns -1 for a missing header.
        assertEquals( -1, headers.getIntHeader( "Missing" ));
        // readHeaders stops right after the blank line and leaves the body unread.
        assertEquals( "body", new String( Streams.readFully( in )));

        // The first header whose name matches in any case is replaced and takes the new spelling.
        // The later accept line is kept.
        headers.setHeader( "ACCEPT", "c" );
        // Time 0 round-trips through the HTTP date format.
        headers.setDateHeader( "Date", 0 );
        assertEquals( 0, headers.getDateHeader( "Date" ));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        headers.writeHeaders( out );
        // Headers are written in insertion order, a new header goes last, and no blank line
        // follows them.
        assertEquals( "Host: h:8080\r\nACCEPT: c\r\naccept: b\r\nContent-Length: 12\r\nDate: Thu, 01 Jan 1970 00:00:00 GMT\r\n", out.toString() );

        try
        {
            // A line without a colon throws IOException.
            new HTTPHeaders().readHeaders( stream( "no colon here\r\n\r\n" ));
            fail();
        }
        catch( IOException expected )
        {
        }
    }

    @Test
    public void queryStringIsSplitAndDecoded() throws Exception
    {
        // Plus signs and percent escapes are both decoded, an empty value stays an empty string,
        // and order is kept.
        String[][] pairs = HTTPUtil.getParameters( "name=John+Smith&city=New%20York&empty=&path=a%2Fb" );
        assertArrayEquals( new String[][]{ { "name", "John Smith" }, { "city", "New York" }, { "empty", "" }, { "path", "a/b" } }, pairs );
        assertEquals( 0, HTTPUtil.getParameters( "" ).length );

        try
        {
            // A name without = is rejected rather than given an empty value.
            HTTPUtil.getParameters( "flag&x=1" );
            fail();
        }
        catch( IOException expected )
        {
        }
    }

    @Test
    public void chunkedBodyIsRead() throws Exception
    {
        // A size line may carry an extension after a semicolon, which is skipped, and the 0 chunk
        // is followed by a trailer.
        InputStream body = stream( "5\r\nhello\r\n7;name=v\r\n, world\r\n0\r\nTrailer: x\r\n\r\nnext" );
        InputStream in = new ChunkedInputStream( body );
        assertEquals( "hello, world", new String( Streams.readFully( in )));
        // After the last chunk, reads keep returning -1.
        assertEquals( -1, in.read() );
        // the trailer is read, and nothing after it
        assertEquals( "next", new String( Streams.readFully( body )));

        // a body cut after its last chunk ends there; one cut before it is an error
        assertEquals( "hello", new String( Streams.readFully( new ChunkedInputStream( stream( "5\r\nhello\r\n0\r\n" )))));
        // The three cases are a cut after a chunk with no 0 chunk, a cut inside a chunk, and a
        // size that is not hex. Each throws IOException.
        String[] bad = { "5\r\nhello\r\n", "5\r\nhel", "zz\r\nhello\r\n" };
        for( int i = 0; i < bad.length; i++ )
        {
            try
            {
                Streams.readFully( new ChunkedInputStream( stream( bad[ i ] )));
                fail( bad[ i ] );
            }
            catch( IOException expected )
            {
            }
        }
    }

    private static InputStream stream( String text )
    {
        return new ByteArrayInputStream( text.getBytes() );
    }
}
