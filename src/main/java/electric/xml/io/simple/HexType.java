/*
 * Maps Hex values to the schema type hexBinary as a standard type. Writing emits the value's
 * toString() as text, and reading wraps the string it reads in a new Hex. Unlike the primitive
 * types, setObject gets no separate class here.
 */
package electric.xml.io.simple;

import electric.util.Hex;
import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

public final class HexType extends SimpleType implements ISchemaConstants
{
  public HexType( String namespace )
  {
    super(namespace,"hexBinary",Hex.class);
  }

  public boolean isStandard()
  {
    return true;
  }

  public void writeObject( IWriter writer, Object value )
    throws IOException
  {
    writer.writeText( value.toString() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    value.setObject( new Hex(reader.readString()) );
  }

}
