/*
 * A checked exception for registry failures, with constructors for a message, a cause, or both.
 */
package electric.registry;

/**
 * Thrown when a bind, publish or unpublish fails.
 */
public class RegistryException extends Exception
{
    public RegistryException( String message )
    {
        super( message );
    }

    public RegistryException( Throwable cause )
    {
        // The message is the cause's toString, for example its class name followed by its own
        // message; a null cause throws NullPointerException here.
        super( cause.toString(), cause );
    }

    public RegistryException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
