/*
 * Writes a Vector as one child element, "elements", holding its contents in order as an Object
 * array, and reads it back by appending each item. writeSchema declares the matching complexType
 * named Vector.
 */
package electric.xml.io.collections;

import java.util.Vector;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * Support for Vector.
 */

public class VectorType extends CollectionType
{

  /**
   * write schema
   */

  public void writeSchema( Element element )
    throws SchemaException
  {
    // The schema is one sequence element, "elements", typed as the Object array type.
    Type objectArray = getType( OBJECT_ARRAY_CLASS );
    Element complexType = element.addElement( "complexType" );
    complexType.setAttribute( "name", "Vector" );

    Element sequence = complexType.addElement( "sequence" );

    Element elements = sequence.addElement( "element" );
    elements.setAttribute( "name", "elements" );
    // Type.getName forms the type reference from the array type's namespace and name, relative to
    // the element it is set on.
    elements.setAttribute( "type", Type.getName( objectArray.getNamespace(), objectArray.getName(), elements ));
  }



  /**
   * write Vector
   */

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    // Any object that is not a Vector fails here with ClassCastException.
    Vector vector = (Vector)object;
    // Elements are written in vector order as a single Object array.
    writeArray( writer, "elements", vector.toArray() );
  }



  /**
   * read Vector
   */
  

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    Vector vector = (Vector)value.getObject();

    // A vector already held by value is kept, and read elements are appended after its current
    // contents. Otherwise a new vector is created and stored.
    if (vector == null) {
      vector = new Vector();
      value.setObject( vector );
    }

    // Example: reading [x, y] into a vector already holding [w] leaves [w, x, y]; an empty array
    // adds nothing.
    Object array[] = readArray( reader, "elements" );
    for (int i=0; i<array.length; i++) {
      vector.addElement( array[i] );
    }
  }

}
