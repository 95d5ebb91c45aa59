/*
 * Writes a LinkedList as one child element, "elements", holding its contents in list order as an
 * Object array, and reads it back by appending each item. writeSchema declares the matching
 * complexType named LinkedList.
 */
package electric.xml.io.collections;

import java.util.LinkedList;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class LinkedListType extends CollectionType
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
    complexType.setAttribute( "name", "LinkedList" );

    Element sequence = complexType.addElement( "sequence" );

    Element elements = sequence.addElement( "element" );
    elements.setAttribute( "name", "elements" );
    // Type.getName forms the type reference from the array type's namespace and name, relative to
    // the element it is set on.
    elements.setAttribute( "type", Type.getName( objectArray.getNamespace(), objectArray.getName(), elements ));
  }



  /**
   * write LinkedList
   */

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    // Any object that is not a LinkedList fails here with ClassCastException.
    LinkedList linkedList = (LinkedList)object;
    // Elements are written in list order as a single Object array.
    writeArray( writer, "elements", linkedList.toArray() );
  }



  /**
   * read LinkedList
   */
  

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    LinkedList linkedList = (LinkedList)value.getObject();

    // A list already held by value is kept, and read elements are appended after its current
    // contents. Otherwise a new list is created and stored.
    if (linkedList == null) {
      linkedList = new LinkedList();
      value.setObject( linkedList );
    }

    // Example: reading [x, y] into a list already holding [w] leaves [w, x, y].
    Object array[] = readArray( reader, "elements" );
    for (int i=0; i<array.length; i++) {
      linkedList.add( array[i] );
    }
  }

}
