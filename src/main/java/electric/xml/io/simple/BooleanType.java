/*
 * Maps the primitive boolean to the schema type boolean, which is marked standard and never
 * multi-referenced. Writing unboxes the Boolean for the writer. Reading asks the reader for a
 * boolean and stores it boxed, with boolean.class as its declared class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

public final class BooleanType extends SimpleType implements ISchemaConstants
{
  public BooleanType( String namespace )
  {
    super(namespace,"boolean",boolean.class);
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
    writer.writeBoolean( ((Boolean)object).booleanValue() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    value.setObject( new Boolean(reader.readBoolean()), boolean.class );
  }
}
