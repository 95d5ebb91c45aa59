/*
 * Maps Document objects to and from a schema complex type named "document" that holds a single
 * "document" element of byte-array type. writeSchema declares that shape, writeObject sends the
 * document's bytes under that element name, and readObject reads the same element back and parses
 * the bytes into a new Document stored in the given Value.
 */
package electric.xml.io.documents;

import electric.util.Value;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * Type used for Document class
 */

public class DocumentType extends Type {

    /**
     * The byte[] class, passed to getName so the "document" element gets the schema type name of a
     * byte array.
     */
    private static final Class BYTE_ARRAY = new byte[0].getClass();

    public DocumentType(){
        setInhibit( true );
    }

    public void writeSchema( Element parent ) throws SchemaException {
        Element complexType = parent.addElement( "complexType" );
        complexType.setAttribute( "name", "document" );
        Element elementType = complexType.addElement( "sequence" ).addElement( "element" );
        elementType.setAttribute( "name", "document" );
        String arrayType = getName( elementType, BYTE_ARRAY );
        elementType.setAttribute( "type", arrayType );
    }

    public void writeObject( IWriter writer, Object object ) throws IOException {
        Document document = (Document)object;
        // The whole document travels as one byte array, and readObject must read it back under the
        // same "document" name.
        byte[] bytes = document.getBytes();
        writer.writeObject( "document", bytes );
    }

    public void readObject( IReader reader, Value value ) throws IOException {
        try {
            byte[] bytes = (byte[])reader.readObject( "document" );
            Document document = new Document( bytes );
            value.setObject( document );
        } catch( ParseException exception ){
            throw new IOException( exception.toString() );
        }
    }
}
