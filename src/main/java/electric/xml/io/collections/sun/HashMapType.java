/*
 * Maps a HashMap from com.sun.java.util.collections to and from XML as two parallel object arrays
 * named keys and values. writeSchema declares both in the complexType SunHashMap. writeObject
 * splits the entries into the two arrays and writes keys first, then values, with the inherited
 * writeArray. readObject reads them back in that order and puts each pair into the map held by the
 * value, creating and storing a new map when it holds none.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;
import com.sun.java.util.collections.Map;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.collections.CollectionType;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * Support for Sun's HashMap type.
 */

public class HashMapType extends CollectionType
{

  /**
   * write schema
   */

  public void writeSchema( Element element )
    throws SchemaException
  {
    Type objectArray = getType( OBJECT_ARRAY_CLASS );
    Element complexType = element.addElement( "complexType" );
    complexType.setAttribute( "name", "SunHashMap" );

    Element sequence = complexType.addElement( "sequence" );

    Element keys = sequence.addElement( "element" );
    keys.setAttribute( "name", "keys" );
    keys.setAttribute( "type", Type.getName( objectArray.getNamespace(), objectArray.getName(), keys ));

    Element values = sequence.addElement( "element" );
    values.setAttribute( "name", "values" );
    values.setAttribute( "type", Type.getName( objectArray.getNamespace(), objectArray.getName(), values ));
  }



  /**
   * write HashMap
   */

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    HashMap hashMap   = (HashMap)object;
    Object keys[]     = new Object[ hashMap.size() ];
    Object values[]   = new Object[ hashMap.size() ];
    Iterator iterator = hashMap.entrySet().iterator();

    // One pass over entrySet takes key i and value i from the same entry, so the arrays stay
    // paired. For a map {a=1, b=2} this gives keys [a, b] and values [1, 2], in whatever order the
    // map iterates.
    for (int i=0; i<keys.length; i++) {
      Map.Entry entry = (Map.Entry)iterator.next();
      keys[i]     = entry.getKey();
      values[i]   = entry.getValue();
    }

    writeArray( writer, "keys", keys );
    writeArray( writer, "values", values );
  }



  /**
   * read HashMap
   */
  

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    HashMap hashMap = (HashMap)value.getObject();

    if (hashMap == null) {
      hashMap = new HashMap();
      value.setObject( hashMap );
    }

    Object keys[] = readArray( reader, "keys" );
    Object values[] = readArray( reader, "values" );

    // Pairs are matched by position. A key read twice keeps its later value, and keys already in a
    // reused map have their values replaced.
    for (int i=0; i<keys.length; i++) {
      hashMap.put( keys[i], values[i] );
    }
  }

}
