/*
 * Bridges ISerializable classes into the Type system. Writing hands the writer to each object's
 * write method. Reading creates instances through their no-argument constructor and hands each one
 * a reader. An array class is written item by item on the same writer and read back from one child
 * reader per item. Void short-circuits reading and leaves the Value untouched.
 */
package electric.xml.io.serialize;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Type of classes that implement ISerializable, and of arrays of them; the objects write and
 * read themselves. For java.lang.Void it stands for null.
 */

public final class SerializeType extends Type
{
  public SerializeType( Namespaces namespaces, String namespace, String name, Class javaClass )
  {
    super( namespace, name, javaClass );
    // Passing null namespaces makes isStandard return true.
    setNamespaces( namespaces );
  }

  /**
   * Only the null type of the standard sets is made without namespaces.
   */

  public boolean isStandard()
  {
    return namespaces == null;
  }

  /**
   * Each object adds its own element; an array adds one per item.
   */

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    if ( object == null )
    {
      writer.writeNil();
    }
    else if ( object.getClass().isArray() )
    {
      // All items write to the same writer one after another; the array adds no wrapper of its
      // own.
      for ( int i = 0; i < Array.getLength( object ); i++ )
        ((ISerializable)Array.get( object, i )).write( writer );
    }
    else
    {
      ((ISerializable)object).write( writer );
    }
  }

  /**
   * Reads the element the object added, or one object from each child for an array.
   */

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    Class javaClass;
    try
    {
      javaClass = getJavaClassWithCheck();
    }
    catch ( ClassNotFoundException exception )
    {
      throw new IOException( exception.toString() );
    }

    // For Void nothing is read and the Value keeps whatever it already held.
    if ( javaClass == Void.class )
      return;

    if ( javaClass.isArray() )
    {
      IReader[] readers = reader.getReaders();
      Object array = Array.newInstance( javaClass.getComponentType(), readers.length );
      value.setObject( array );

      for ( int i = 0; i < readers.length; i++ )
        Array.set( array, i, read( javaClass.getComponentType(), readers[ i ] ) );
    }
    else
    {
      value.setObject( read( javaClass, reader.getReaderAt( 1 ) ) );
    }
  }

  private Object read( Class javaClass, IReader reader )
    throws IOException
  {
    ISerializable object;
    try
    {
      // Class.newInstance needs an accessible no-argument constructor; any failure, including a
      // class that fails the ISerializable cast, becomes an IOException naming the class.
      object = (ISerializable)javaClass.newInstance();
    }
    catch ( Exception exception )
    {
      throw new IOException( "could not create "+javaClass.getName()+": "+exception );
    }

    object.read( reader );
    return object;
  }
}
