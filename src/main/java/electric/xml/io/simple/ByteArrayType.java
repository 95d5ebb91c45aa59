/*
 * Converts byte arrays to and from base64 text with the library's Base64 helper.
 */
package electric.xml.io.simple;

import electric.util.Base64;
import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

/**
 * Maps byte[] to schema "base64Binary", written as base64 text.
 */
public final class ByteArrayType extends SimpleType implements ISchemaConstants
{
  public ByteArrayType( String namespace )
  {
    super(namespace,"base64Binary",byte[].class);
  }

  public boolean isStandard()
  {
    return true;
  }

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    writer.writeString( Base64.toBase64( (byte[])object ) );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    // Surrounding whitespace, such as indentation around the text, is trimmed before decoding.
    value.setObject( Base64.fromBase64( reader.readString().trim() ) );
  }
}
