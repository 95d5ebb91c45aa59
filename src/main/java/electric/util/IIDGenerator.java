package electric.util;

/**
 * Makes an id.
 */
public interface IIDGenerator
{
   public String generateId();
}
