/*
 * Pins behaviour of shared util classes that other code relies on: filename escaping of keys,
 * string splitting, typed array growth and shrinking, the Lex tokenizer's flag bits, line reading
 * and copying up to a delimiter, XURL serialization, and ClassPath's jar lookup. The tests are
 * independent and share only the stream helper. jarPathOfABareClassPathEntry changes
 * java.class.path and restores it in finally.
 */
package electric.util;

import electric.util.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules of the util core that the jobs rest on.
 */
public class UtilRulesTest
{
    @Test
    public void filenamesEscapeDotsAndRoundTrip()
    {
        // The key mixes the characters toFilename must handle: dots, a slash, a space, a percent
        // sign, non-ASCII letters, an underscore and a dash.
        String key = "a.b/c d%é\u4e2d_-x";
        String name = Strings.toFilename( key );
        // Because the name has no dot, head(name, '.') cannot cut the key short once a suffix is
        // appended.
        assertEquals( -1, name.indexOf( '.' ));
        assertEquals( -1, name.indexOf( '/' ));
        assertEquals( key, Strings.fromFilename( name ));
        // a stored entry's key is recovered with head(name, '.')
        assertEquals( key, Strings.fromFilename( Strings.head( name + ".xml", '.' )));

        // head takes the text before the first separator and tail the text after the last one. For
        // text with no separator, tail returns the whole text.
        assertEquals( "a", Strings.head( "a.b.c", '.' ));
        assertEquals( "c", Strings.tail( "a.b.c", '.' ));
        assertEquals( "abc", Strings.tail( "abc", '.' ));
        // A class name with no dot has no package, which is reported as null.
        assertNull( Strings.getJavaPackage( "Thing" ));
        // The shared slash is kept once, not doubled.
        assertEquals( "a/b", Strings.splice( "a/", "/b" ));
        try
        {
            // Asking for option d when no value follows -d throws instead of returning null.
            Strings.getString( "d", new String[]{ "-d" }, 1 );
            fail();
        }
        catch( IllegalArgumentException expected )
        {
        }
    }

    @Test
    public void arraysKeepTheirComponentType()
    {
        // addElement returns a new array of the input's component type, which is why the cast to
        // String[] succeeds.
        String[] names = (String[]) ArrayUtil.addElement( new String[]{ "a" }, "b" );
        assertArrayEquals( new String[]{ "a", "b" }, names );
        // The component type is kept even when it is itself an array and the input is empty.
        String[][] pairs = (String[][]) ArrayUtil.addElement( new String[][]{}, new String[]{ "n", "v" } );
        assertEquals( "v", pairs[ 0 ][ 1 ] );
        // Primitive arrays are joined too, which is why the arguments and result are typed Object.
        byte[] bytes = (byte[]) ArrayUtil.addElements( "ab".getBytes(), "c".getBytes() );
        assertEquals( "abc", new String( bytes ));

        String[] less = (String[]) ArrayUtil.removeElement( names, "a" );
        assertArrayEquals( new String[]{ "b" }, less );
        // Removing an absent element returns the same array instance.
        assertSame( names, ArrayUtil.removeElement( names, "z" ));
        // indexOf treats null as a value and finds it at index 1. equals counts two nulls as equal
        // and a null unequal to a value.
        assertEquals( 1, ArrayUtil.indexOf( null, new Object[]{ "a", null } ));
        assertTrue( ArrayUtil.equals( null, null ) && !ArrayUtil.equals( "a", null ));
    }

    @Test
    public void lexFlags() throws Exception
    {
        // 1 skips whitespace, delimiters are tokens of their own, 10 consumes the pattern and allows the end
        Lex lex = new Lex( " a = 1 & b=2", "=&", 1 );
        assertEquals( "a", lex.readToken() );
        lex.readChar( '=' );
        // The text before the pattern is returned with its spaces kept.
        assertEquals( " 1 ", lex.readToPattern( "&", 10 ));
        assertEquals( "b", lex.readToken() );
        lex.readToken( "=" );
        // No & is left, and flag 8 (part of 10) lets the read return the rest instead of failing
        // at the end.
        assertEquals( "2", lex.readToPattern( "&", 10 ));
        assertTrue( lex.eof() );
        // After the end, readToken returns null rather than throwing.
        assertNull( lex.readToken() );

        // 6 consumes the pattern and returns it; without 8 the end of the text is an error
        lex = new Lex( "x;y", "", 1 );
        assertEquals( "x;", lex.readToPattern( ";", 6 ));
        try
        {
            // Only y is left, so the pattern is never found.
            lex.readToPattern( ";", 2 );
            fail();
        }
        catch( IOException expected )
        {
        }

        // 128 collects the comments skipped before a token
        lex = new Lex( "/** doc */ // line\n int", "", 129 );
        assertEquals( "int", lex.readToken() );
        // Each skipped comment comes back followed by a newline, in the order it was met. 129 is
        // 128 plus the whitespace flag 1.
        assertEquals( "/** doc */\n// line\n", lex.getComment() );
        // Clearing keeps the next token from picking up comments collected for this one.
        lex.clearComment();
        assertEquals( "", lex.getComment() );
    }

    @Test
    public void streamsReadLinesAndCopyToADelimiter() throws Exception
    {
        // Both CRLF and a bare LF end a line and neither is returned. The last line needs no
        // terminator, and null marks the end.
        InputStream in = stream( "one\r\ntwo\nthree" );
        assertEquals( "one", Streams.readLine( in ));
        assertEquals( "two", Streams.readLine( in ));
        assertEquals( "three", Streams.readLine( in ));
        assertNull( Streams.readLine( in ));

        // the delimiter is read and not copied; a partial match is copied
        in = stream( "ab--x--y--MARKrest" );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Streams.copy( in, out, "--MARK", 0 );
        assertEquals( "ab--x--y", out.toString() );
        // The stream is left just past the delimiter, so the rest can still be read.
        assertEquals( "rest", new String( Streams.readFully( in )));
        try
        {
            // Without the delimiter the copy reaches the end and throws EOFException.
            Streams.copy( stream( "no delimiter" ), new ByteArrayOutputStream(), "--MARK", 0 );
            fail();
        }
        catch( EOFException expected )
        {
        }
        try
        {
            // Asking for four bytes from a three-byte stream throws instead of returning a short
            // array.
            Streams.readFully( stream( "abc" ), 4 );
            fail();
        }
        catch( EOFException expected )
        {
        }
    }

    @Test
    public void xurlEqualsItsSerializedCopy() throws Exception
    {
        XURL url = new XURL( "http://localhost:18170/soap/calc" );
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream( bytes );
        out.writeObject( url );
        out.close();
        XURL copy = (XURL) new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray() )).readObject();
        assertEquals( url.hashCode(), copy.hashCode() );
        // With equal hash and equality, a deserialized copy finds entries keyed by the original in
        // a hash-based collection.
        assertEquals( url, copy );
    }

    @Test
    public void jarPathOfABareClassPathEntry() throws Exception
    {
        // ClassPath reads java.class.path when it loads, so a fresh copy of it is loaded
        String kept = System.getProperty( "java.class.path" );
        // One bare entry has no directory and one sits under lib, written with the platform
        // separators.
        System.setProperty( "java.class.path", "GLUE.jar" + File.pathSeparator + "lib" + File.separator + "GLUE-PRO.jar" );
        try
        {
            URL classes = ClassPath.class.getProtectionDomain().getCodeSource().getLocation();
            // With a null parent, the application loader's copy is not found, so this copy runs
            // its own static setup against the property set above.
            Class paths = new URLClassLoader( new URL[]{ classes }, null ).loadClass( ClassPath.class.getName() );
            // A jar with no directory part is reported as ".", and one under lib as "lib".
            assertEquals( ".", paths.getMethod( "getJarPath", String.class ).invoke( null, "GLUE.jar" ));
            assertEquals( "lib", paths.getMethod( "getJarPath", String.class ).invoke( null, "GLUE-PRO.jar" ));
        }
        finally
        {
            System.setProperty( "java.class.path", kept );
        }
    }

    private static InputStream stream( String text )
    {
        // Uses the platform default charset, and the texts passed here are all ASCII.
        return new ByteArrayInputStream( text.getBytes() );
    }
}
