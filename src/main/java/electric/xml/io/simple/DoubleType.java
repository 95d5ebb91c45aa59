/*
 * Writes a Double through the writer's double method and reads it back through readDouble.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

/**
 * Maps Java double to schema "double"; values are never shared by reference.
 */
public final class DoubleType extends SimpleType implements ISchemaConstants
{
  public DoubleType( String namespace )
  {
    super(namespace,"double",double.class);
  }

  public boolean isStandard()
  {
    return true;
  }

  public boolean isMultiReference()
  {
    // Returning false makes EncodedWriter write every occurrence inline rather than sharing one
    // element through an href.
    return false;
  }

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    // The object must be a Double, not another Number; anything else fails the cast.
    writer.writeDouble( ((Double)object).doubleValue() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    // Recorded against the primitive double class, not Double.
    value.setObject( new Double(reader.readDouble()), double.class );
  }
}
