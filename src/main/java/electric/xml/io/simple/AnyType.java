/*
 * Serves as the catch-all type. Writing resolves the object's actual class to its registered Type
 * and delegates to it, and reading delegates to whatever Type the element's xsi:type names.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * Maps Object to schema "anyType". An object is written with the type of its runtime class,
 * named in xsi:type, and read back with the type that xsi:type names.
 */
public final class AnyType extends SimpleType implements ISchemaConstants
{
  public AnyType()
  {
    // Defaults to the 2001 XML Schema namespace.
    this("http://www.w3.org/2001/XMLSchema");
  }

  public AnyType( String namespace )
  {
    super(namespace,"anyType",Object.class);
  }

  public boolean isStandard()
  {
    return true;
  }

  public Type getRuntimeType( Object object, Namespaces namespaces )
    throws SchemaException
  {
    // A null keeps anyType, so the writer writes nil.
    return object == null ? this : namespaces.getTypeForJavaClass( object.getClass() );
  }

  /**
   * A null is written as nil. A plain Object, whose runtime type is this one, is written as its
   * text.
   */
  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    if ( object == null )
    {
      writer.writeNil();
      return;
    }

    Type type = writer.getType( object.getClass() );
    // Without this check a plain Object would map back to anyType and call this method again
    // without end.
    if ( type instanceof AnyType )
    {
      writer.writeString( object.toString() );
      return;
    }

    type.writeType( writer );
    type.writeObject( writer, object );
  }

  /**
   * Without an xsi:type other than anyType, the text is read as a String.
   */
  public void readObject( IReader reader, Value value )
    throws IOException
  {
    Type type = reader.getType();
    if ( type == null || type instanceof AnyType )
      value.setObject( reader.readString() );
    else
      type.readObject( reader, value );
  }
}
