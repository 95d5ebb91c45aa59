/*
 * The service the server tests publish and bind: arithmetic and echo methods, an out parameter, an
 * array and a bean round trip, a method that always throws, and a one-way ping. ping and last
 * share the field last, so last returns what an earlier ping stored on the same instance.
 */
package electric.glue.tools;

import electric.util.async.Async;
import electric.util.holder.java.lang.StringOut;

/**
 * The service the server tests publish.
 */
public class Calc implements ICalc
{
    private String last;

    public int add( int a, int b )
    {
        return a + b;
    }

    public int twice( int a, StringOut greeting, String name )
    {
        // The StringOut holder works as an out parameter; only the doubled int is the return
        // value.
        greeting.value = "hi " + name;
        return 2 * a;
    }

    public String echo( String text )
    {
        return "echo " + text;
    }

    public int[] reverse( int[] values )
    {
        // Example: 1, 2, 3 gives 3, 2, 1; an empty array gives an empty array.
        int[] reversed = new int[ values.length ];
        for( int i = 0; i < values.length; i++ )
            reversed[ i ] = values[ values.length - 1 - i ];
        return reversed;
    }

    public Point move( Point point, int dx )
    {
        // Changes and returns the passed point itself, so name comes back as it was sent.
        point.x += dx;
        return point;
    }

    public int fail( String message ) throws CalcException
    {
        CalcException exception = new CalcException( message );
        // code is the message length, for example 4 for boom, which the proxy test checks after
        // the round trip.
        exception.code = message.length();
        throw exception;
    }

    public void ping( String text, Async async )
    {
        last = text;
    }

    public String last()
    {
        return last;
    }
}
