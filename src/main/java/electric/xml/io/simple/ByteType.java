/*
 * Writes a Byte through the writer's byte method and reads it back through readByte.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

/**
 * Maps Java byte to schema "byte"; values are never shared by reference.
 */
public final class ByteType extends SimpleType implements ISchemaConstants
{
  public ByteType( String namespace )
  {
    super(namespace,"byte",byte.class);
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
    // The object must be a Byte; anything else fails the cast.
    writer.writeByte( ((Byte)object).byteValue() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    // Recorded against the primitive byte class, not Byte.
    value.setObject( new Byte(reader.readByte()), byte.class );
  }
}
