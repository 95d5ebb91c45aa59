/*
 * Unchecked, so methods taking xpath strings need not declare it.
 */
package electric.xml;

/**
 * Thrown for a malformed xpath expression.
 */
public class XPathException extends RuntimeException
{
   public XPathException( String message )
   {
      super( message );
   }
}
