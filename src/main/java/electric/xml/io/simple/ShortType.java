/*
 * Converts schema short values to and from Java shorts, which travel boxed as Short: writing
 * unboxes the object for writeShort, and reading boxes readShort's result.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

/**
 * Maps Java short to schema "short"; values are never shared by reference.
 */
public final class ShortType extends SimpleType implements ISchemaConstants
{
  public ShortType( String namespace )
  {
    super(namespace,"short",short.class);
  }

  public boolean isStandard()
  {
    return true;
  }

  public boolean isMultiReference()
  {
    // Returning false means each short is written in place.
    return false;
  }

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    // The object must be a Short; any other class throws ClassCastException.
    writer.writeShort( ((Short)object).shortValue() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    // Recorded against the primitive short class, not Short.
    value.setObject( new Short(reader.readShort()), short.class );
  }
}
