/*
 * Provides integer addition and string echo as the service the console tests publish and call.
 */
package electric.console;

/**
 * The service the console tests publish.
 */
public class Calc
{
    public int add( int a, int b )
    {
        return a + b;
    }

    public String echo( String text )
    {
        return text;
    }
}
