/*
 * Maps the primitive int to the schema type int as a standard, single-reference type. Writing
 * unboxes an Integer for the writer. Reading takes an int from the reader and stores it boxed,
 * with int.class as its declared class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

public final class IntType extends SimpleType implements ISchemaConstants
{
  public IntType( String namespace )
  {
    super(namespace,"int",int.class);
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
    writer.writeInt( ((Integer)object).intValue() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    value.setObject( new Integer(reader.readInt()), int.class );
  }
}
