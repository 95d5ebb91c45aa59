/*
 * Extends NoSuchMethodException, so code that catches that exception also catches an ambiguous
 * match.
 */
package electric.util.reflect;

/**
 * Thrown when more than one method or operation matches a call and none dominates.
 */
public class MethodAmbiguityException extends NoSuchMethodException
{
	public MethodAmbiguityException( String message )
	{
		super( message );
	}
}
