/*
 * Parses a schema whose complexType holds only one string element with maxOccurs='unbounded' and
 * no SOAP arrayType, and checks that the schema still turns it into an ArrayType mapped to
 * String[].
 */
package electric.xml.io.array;

import electric.xml.Document;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArrayTypeFactoryTest
{
    @Test
    public void literalArrayWithoutSoapArrayTypeIsAnArray() throws Exception
    {
        Document document = new Document( "<schema xmlns='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:box'>"
            + "<complexType name='ArrayOfString'><sequence><element name='label' type='string' maxOccurs='unbounded'/></sequence></complexType>"
            + "</schema>" );
        // The schema declares a single complexType, so it is the first schema type.
        Type type = new Schema( new Namespaces( "http://www.w3.org/2001/XMLSchema" ), document.getRoot() ).getSchemaTypes()[ 0 ];

        assertTrue( type.toString(), type instanceof ArrayType );
        assertEquals( String[].class, type.getJavaClass() );
    }
}
