/*
 * Writes a HashSet as one child element, "elements", holding its members as an Object array, and
 * reads it back by adding each array item to a set. writeSchema declares the matching complexType
 * named HashSet, and reading adds to any set the Value already holds.
 */
package electric.xml.io.collections;

import java.util.HashSet;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class HashSetType extends CollectionType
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
    complexType.setAttribute( "name", "HashSet" );

    Element sequence = complexType.addElement( "sequence" );

    Element elements = sequence.addElement( "element" );
    elements.setAttribute( "name", "elements" );
    // Type.getName forms the type reference from the array type's namespace and name, relative to
    // the element it is set on.
    elements.setAttribute( "type", Type.getName( objectArray.getNamespace(), objectArray.getName(), elements ));
  }



  /**
   * write HashSet
   */

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    // A non-HashSet object fails here with ClassCastException; an empty set writes an empty array.
    HashSet hashSet = (HashSet)object;
    // Set order is whatever toArray gives, so element order is not kept across a round trip.
    writeArray( writer, "elements", hashSet.toArray() );
  }



  /**
   * read HashSet
   */
  

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    HashSet hashSet = (HashSet)value.getObject();

    // A set already held by value is kept and added to. Otherwise a new set is created and stored.
    if (hashSet == null) {
      hashSet = new HashSet();
      value.setObject( hashSet );
    }

    // An empty array adds nothing.
    Object array[] = readArray( reader, "elements" );
    // Duplicate elements in the array collapse into one set entry.
    for (int i=0; i<array.length; i++) {
      hashSet.add( array[i] );
    }
  }

}
