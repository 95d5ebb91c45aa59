/*
 * Parse error raised when an element uses a prefix with no declaration in scope.
 */
package electric.xml;

/**
 * Thrown when a namespace prefix is not declared.
 */
public class NamespaceException extends ParseException
{
   public NamespaceException( String message )
   {
      super( message );
   }
}
