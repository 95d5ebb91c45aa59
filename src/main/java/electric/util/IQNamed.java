package electric.util;

/**
 * An object with a name qualified by a namespace.
 */
public interface IQNamed extends INamed
{
   public String getNamespace();
}
