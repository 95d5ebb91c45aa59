/*
 * Converts between Java strings and schema string elements, passing the text through unchanged in
 * both directions, with none of the trimming the integer and URI types do.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

/**
 * Maps String to schema "string"; strings are written inline, never shared by reference.
 */
public final class StringType extends SimpleType implements ISchemaConstants
{
  public StringType( String namespace )
  {
    super(namespace,"string",String.class);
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
    // The cast requires a String; other objects throw ClassCastException rather than being
    // converted with toString.
    writer.writeString( (String)object );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    // An element without text reads as "".
    value.setObject( reader.readString() );
  }
}
