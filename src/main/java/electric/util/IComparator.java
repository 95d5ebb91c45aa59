package electric.util;

/**
 * Orders two objects: negative when first comes before second, 0 when equal, positive after.
 */
public interface IComparator
{
   public int compare( Object first, Object second );
}
