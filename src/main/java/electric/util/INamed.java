package electric.util;

/**
 * An object with a name.
 */
public interface INamed
{
   public String getName();
}
