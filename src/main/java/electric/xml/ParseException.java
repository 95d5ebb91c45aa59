/*
 * Checked exception for a document that fails to parse; the message locates the fault.
 */
package electric.xml;

/**
 * Thrown when a document cannot be parsed; the message says where.
 */
public class ParseException extends Exception
{
   public ParseException( String message )
   {
      super( message );
   }
}
