/*
 * Parses an interface source with JavaInterface and checks the model it builds: name, package,
 * imports, supertypes, comments, and one JavaMethod per method declaration. Fields that have no
 * getter are read by reflection. The nested Shop interface supplies a reflected Method used to
 * look up the parsed method by signature.
 */
package electric.util.javaparser;

import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JavaInterfaceTest
{
    /**
     * The source holds a leading line comment, a wildcard import, qualified and simple supertypes,
     * a constant, a multi-line doc comment with tags, a final parameter with spaced brackets, a
     * qualified exception and a plain line comment.
     */
    private static final String SOURCE =
        "// Copyright\n" +
        "package my.shop;\n\n" +
        "import java.io.IOException;\n" +
        "import java.util.*;\n\n" +
        "/**\n" +
        " * A shop.\n" +
        " */\n" +
        "public interface IShop extends java.rmi.Remote, Cloneable\n" +
        "{\n" +
        "  int LIMIT = 10;\n\n" +
        "  /**\n" +
        "   * Returns the price of an item,\n" +
        "   * in cents.\n" +
        "   * @param name the item\n" +
        "   * @param counts how many\n" +
        "   * @return the price\n" +
        "   * @exception IOException when the shop is shut\n" +
        "   */\n" +
        "  public int getPrice( String name, final int [ ] [ ] counts ) throws IOException, java.rmi.RemoteException;\n\n" +
        "  // Closes the shop.\n" +
        "  void close();\n" +
        "}\n";

    @Test
    public void readsInterfaceSource() throws Exception
    {
        JavaInterface shop = new JavaInterface( SOURCE );

        assertEquals( "IShop", shop.getInterfaceName() );
        // there are no getters for the package and the imports
        assertEquals( "my.shop", field( shop, "packageName" ));
        assertEquals( Arrays.asList( "java.io.IOException", "java.util.*" ), Arrays.asList( (String[]) field( shop, "imports" )));
        assertEquals( Arrays.asList( "java.rmi.Remote", "Cloneable" ), Arrays.asList( (String[]) field( shop, "extendsNames" )));
        // Doc comment text has its delimiters and leading stars removed.
        assertEquals( "A shop.", shop.getComment().text );

        // the constant is not a method
        JavaMethod[] methods = shop.getMethods();
        assertEquals( 2, methods.length );

        // Methods keep their source order.
        JavaMethod price = methods[ 0 ];
        assertEquals( "getPrice", price.name );
        assertEquals( "int", price.resultType );
        // Brackets written apart as [ ] [ ] are joined into int[][], and final is dropped.
        assertArrayEquals( new String[]{ "String", "int[][]" }, price.parameters );
        assertArrayEquals( new String[]{ "name", "counts" }, price.parameterNames );
        // Exception names stay as written, simple or qualified.
        assertArrayEquals( new String[]{ "IOException", "java.rmi.RemoteException" }, price.exceptions );

        JavaComment comment = price.comment;
        // The description's lines are joined with a single space.
        assertEquals( "Returns the price of an item, in cents.", comment.text );
        // A tag is keyed by its name plus, for param and exception, its first word, and the rest
        // of the line is the value.
        assertEquals( "the item", comment.tags.get( "param name" ));
        assertEquals( "how many", comment.tags.get( "param counts" ));
        assertEquals( "the price", comment.tags.get( "return" ));
        assertEquals( "when the shop is shut", comment.tags.get( "exception IOException" ));

        JavaMethod close = methods[ 1 ];
        assertEquals( "close", close.name );
        assertEquals( "void", close.resultType );
        assertEquals( 0, close.parameters.length );
        assertEquals( 0, close.exceptions.length );
        assertEquals( "Closes the shop.", close.comment.text );
        // A line comment yields text but no tag map, so tags is null rather than empty.
        assertNull( close.comment.tags );

        // The lookup matches name and parameter types, here int[][] against the parsed text. The
        // exception lists differ, so exceptions are not part of the match.
        assertEquals( price, shop.getMethod( Shop.class.getMethod( "getPrice", String.class, int[][].class )));
    }

    private static Object field( JavaInterface javaInterface, String name ) throws Exception
    {
        java.lang.reflect.Field field = JavaInterface.class.getDeclaredField( name );
        // setAccessible is needed because the fields read here have no getters.
        field.setAccessible( true );
        return field.get( javaInterface );
    }

    /**
     * Mirrors getPrice so a real reflected Method exists for the lookup.
     */
    interface Shop
    {
        int getPrice( String name, int[][] counts ) throws java.io.IOException;
    }
}
