/*
 * Maps the primitive long to the schema type long as a standard, single-reference type. Writing
 * unboxes a Long for the writer. Reading takes a long from the reader and stores it boxed, with
 * long.class as its declared class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

public final class LongType extends SimpleType implements ISchemaConstants
{
  public LongType( String namespace )
  {
    super(namespace,"long",long.class);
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
    writer.writeLong( ((Long)object).longValue() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    value.setObject( new Long(reader.readLong()), long.class );
  }
}
