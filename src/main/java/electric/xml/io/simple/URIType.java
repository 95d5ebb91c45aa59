/*
 * Converts between java.net.URL values and schema anyURI text: writing uses the URL's toString,
 * and reading trims the text and parses it into a URL.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;
import java.net.URL;

/**
 * Maps java.net.URL to schema "anyURI". Namespaces maps URL to this class through Mappings,
 * which creates it with the no-argument constructor.
 */
public final class URIType extends SimpleType implements ISchemaConstants
{
  public URIType()
  {
    // Unlike the other types here, it fixes its own namespace, the XML Schema one, instead of
    // taking one from the caller.
    super("http://www.w3.org/2001/XMLSchema","anyURI",URL.class);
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
    // A malformed URL is an IOException.
    value.setObject( new URL( reader.readString().trim() ) );
  }
}
