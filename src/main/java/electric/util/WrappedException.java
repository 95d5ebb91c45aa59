/*
 * Carries any throwable as the cause of an unchecked exception.
 */
package electric.util;

/**
 * An unchecked exception that carries another throwable.
 */
public class WrappedException extends RuntimeException
{
   public WrappedException( Throwable throwable )
   {
      super( throwable );
   }
}
