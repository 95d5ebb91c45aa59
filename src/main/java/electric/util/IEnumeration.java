package electric.util;

/**
 * Marks a class as an enumeration, mapped to a schema simpleType restriction.
 */
public interface IEnumeration
{
}
