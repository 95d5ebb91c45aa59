/*
 * Maps the primitive float to the schema type float as a standard, single-reference type. Writing
 * unboxes a Float for the writer. Reading takes a float from the reader and stores it boxed, with
 * float.class as its declared class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

public final class FloatType extends SimpleType implements ISchemaConstants
{
  public FloatType( String namespace )
  {
    super(namespace,"float",float.class);
  }

  public boolean isStandard()
  {
    return true;
  }

  public boolean isMultiReference()
  {
    return false;
  }

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    writer.writeFloat( ((Float)object).floatValue() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    value.setObject( new Float(reader.readFloat()), float.class );
  }
}
