/*
 * A checked exception that Calc.fail throws, carrying a public int code beside its message.
 */
package electric.glue.tools;

/**
 * The exception the service throws.
 */
public class CalcException extends Exception
{
    public int code;

    public CalcException()
    {
    }

    public CalcException( String message )
    {
        super( message );
    }
}
