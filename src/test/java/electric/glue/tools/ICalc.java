/*
 * The client view of Calc that Registry.bind proxies; it leaves out twice, which the tests reach
 * only through Invoke.
 */
package electric.glue.tools;

import electric.util.async.Async;

/**
 * The interface the server tests bind to.
 */
public interface ICalc
{
    int add( int a, int b );

    String echo( String text );

    int[] reverse( int[] values );

    Point move( Point point, int dx );

    int fail( String message ) throws CalcException;

    void ping( String text, Async async );

    String last();
}
