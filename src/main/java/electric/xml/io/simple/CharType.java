/*
 * Maps the primitive char to the schema type unsignedShort, which covers char's range of 0 to
 * 65535. Values are unboxed for IWriter.writeChar and read back through IReader.readChar, then
 * stored boxed under char.class; the type is standard and never multi-referenced.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

public final class CharType extends SimpleType implements ISchemaConstants
{
  public CharType( String namespace )
  {
    super(namespace,"unsignedShort",char.class);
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
    writer.writeChar( ((Character)object).charValue() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    value.setObject( new Character(reader.readChar()), char.class );
  }
}
