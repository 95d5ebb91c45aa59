/*
 * Reads and writes an xsd:all exactly as the Sequence it extends does, and overrides only
 * writeSchema so the schema gets an "all" element in place of a sequence.
 */
package electric.xml.io.complex;

import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * An xsd:all. Read and written like a sequence, since each element is read by its name; only
 * its schema element differs.
 */
public class All extends Sequence
{
    public All( ComplexType parentType, Element element )
        throws SchemaException
    {
        super( parentType, element );
    }

    public void writeSchema( Element parentElement, boolean fullyQualifiedNames )
        throws SchemaException
    {
        // Each member element writes its own schema entry under the new all element, in the order
        // getElements returns them.
        Element element = parentElement.addElement( "all" );
        SchemaElement[] elements = getElements();

        for( int i=0; i<elements.length; i++ )
        {
            elements[i].writeSchema( element, fullyQualifiedNames );
        }
    }
}
