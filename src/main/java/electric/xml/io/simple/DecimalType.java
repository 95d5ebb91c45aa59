/*
 * Writes a BigDecimal as plain text and parses trimmed text back into one.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Maps BigDecimal to schema "decimal"; written without an exponent, as the schema requires.
 */
public final class DecimalType extends SimpleType implements ISchemaConstants
{
  public DecimalType( String namespace )
  {
    super(namespace,"decimal",BigDecimal.class);
  }

  public boolean isStandard()
  {
    return true;
  }

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    // toPlainString turns new BigDecimal("1E+3") into 1000, where toString would give 1E+3.
    writer.writeString( ((BigDecimal)object).toPlainString() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    try
    {
      value.setObject( new BigDecimal( reader.readString().trim() ) );
    }
    catch ( NumberFormatException exception )
    {
      // A malformed number becomes an IOException, as the other readers' failures do.
      throw new IOException( exception.toString() );
    }
  }
}
