/*
 * Base for the collection types: subclasses flatten their contents to Object arrays and pass them
 * through writeArray and readArray. Those hand off to the writer and reader with the Object array
 * type.
 */
package electric.xml.io.collections;

import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

/**
 * Base of the collection types, which write their contents as arrays of objects.
 */

public abstract class CollectionType extends Type
{
  /**
   * The runtime class of Object[], used to look up the Object array type.
   */
  protected static final Class OBJECT_ARRAY_CLASS = new Object[0].getClass();

  /**
   * write the objects as an array in the named child element
   */

  protected void writeArray( IWriter writer, String name, Object[] array )
    throws IOException
  {
    writer.writeObject( name, array, getType( OBJECT_ARRAY_CLASS ) );
  }

  /**
   * read the array of objects in the named child element
   */

  protected Object[] readArray( IReader reader, String name )
    throws IOException
  {
    // The cast requires the reader to return an Object array for the named child.
    return (Object[])reader.readObject( name, getType( OBJECT_ARRAY_CLASS ) );
  }
}
