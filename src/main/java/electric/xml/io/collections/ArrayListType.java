/*
 * Writes an ArrayList as one child element, "elements", holding its contents as an Object array,
 * and reads it back by appending that array's items. writeSchema declares the matching complexType
 * named ArrayList. The Object array type handles every item through CollectionType's writeArray
 * and readArray.
 */
package electric.xml.io.collections;

import java.util.ArrayList;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * Support for ArrayLists.
 */

public class ArrayListType extends CollectionType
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
    complexType.setAttribute( "name", "ArrayList" );

    Element sequence = complexType.addElement( "sequence" );

    Element elements = sequence.addElement( "element" );
    elements.setAttribute( "name", "elements" );
    // Type.getName forms the type reference from the array type's namespace and name, relative to
    // the element it is set on.
    elements.setAttribute( "type", Type.getName( objectArray.getNamespace(), objectArray.getName(), elements ));
  }



  /**
   * write ArrayList
   */

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    // Any object that is not an ArrayList fails here with ClassCastException.
    ArrayList arrayList = (ArrayList)object;
    // Elements are written in list order as a single Object array.
    writeArray( writer, "elements", arrayList.toArray() );
  }



  /**
   * read ArrayList
   */
  

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    ArrayList arrayList = (ArrayList)value.getObject();

    // A list already held by value is kept, and read elements are appended to it. Otherwise a new
    // list is created and stored in value.
    if (arrayList == null) {
      arrayList = new ArrayList();
      value.setObject( arrayList );
    }

    // An empty array adds nothing, leaving an existing list unchanged.
    Object array[] = readArray( reader, "elements" );
    for (int i=0; i<array.length; i++) {
      arrayList.add( array[i] );
    }
  }

}
