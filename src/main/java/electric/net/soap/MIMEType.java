/*
 * A Type whose writeObject and readObject do nothing, so no content is written or read, and whose
 * name is xsd:base64Binary whatever the parent.
 */
package electric.net.soap;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

public final class MIMEType extends Type
{
    public void writeObject( IWriter w, Object value ) throws IOException
    {}
    
    public void readObject( IReader in, Value value ) throws IOException
    {}
    
    public String getName( Element parent )
    {
        return "xsd:base64Binary";
    }
}
