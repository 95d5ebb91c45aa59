/*
 * Gives an Accessor the XML Type and owning java class it needs; the class and name getters may
 * fail with SchemaException.
 */
package electric.xml.io.accessors;

import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

/**
 * Something whose value an Accessor gets and sets: it knows its type and the java class on
 * which the member lives.
 */

public interface IAccessible
{
   Type getAccessibleType();

   Class getAccessibleJavaClass() throws SchemaException;

   String getAccessibleJavaName() throws SchemaException;
}
