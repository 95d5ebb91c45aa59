/*
 * Converts between BigInteger values and the text of schema integer elements: writing uses the
 * number's decimal toString, and reading trims the element text before parsing it, so surrounding
 * whitespace is accepted.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Maps BigInteger to schema "integer".
 */
public final class IntegerType extends SimpleType implements ISchemaConstants
{
  public IntegerType( String namespace )
  {
    super(namespace,"integer",BigInteger.class);
  }

  public boolean isStandard()
  {
    return true;
  }

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    writer.writeString( object.toString() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    try
    {
      // Trimming lets " 12 " read as 12, while text such as "1.5" or "" throws
      // NumberFormatException.
      value.setObject( new BigInteger( reader.readString().trim() ) );
    }
    catch ( NumberFormatException exception )
    {
      // A parse failure is reported as an IOException that carries the exception's text.
      throw new IOException( exception.toString() );
    }
  }
}
