package electric.xml.io.mime;

import electric.util.Value;
import electric.util.mime.MIMEData;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

public class MIMEType extends Type
{
  private String[] contentTypes;

  public MIMEType()
  {
    // Used until setContentTypes replaces it, so getContentTypes never returns null unless null is
    // passed in.
    contentTypes = new String[]{"application/binary"};
  }

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    // The attachment goes in its own part; the element refers to it by the id that the readers
    // register the part under, and the part is given one where it has none.
    MIMEData data = (MIMEData)object;
    String id = data.getContentId();
    writer.writeAttribute( "href", id != null ? "cid:" + id : data.generateId() );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
  }

  public void setContentTypes( String[] contentTypes )
  {
    this.contentTypes = contentTypes;
  }

  public String[] getContentTypes()
  {
    return contentTypes;
  }

  /**
   * The element argument is ignored and this schema type name is always reported.
   */
  public String getName( Element element )
  {
    return "xsd:base64Binary";
  }
}
