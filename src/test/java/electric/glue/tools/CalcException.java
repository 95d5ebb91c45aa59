package electric.glue.tools;

/**
 * The exception the service throws.
 */
public class CalcException extends Exception
{
    public CalcException()
    {
    }

    public CalcException( String message )
    {
        super( message );
    }
}
