/*
 * Maps a TreeMap from com.sun.java.util.collections to and from XML as two parallel object arrays
 * named keys and values. writeSchema declares both in the complexType SunTreeMap. writeObject
 * splits the entries into the two arrays and writes keys before values with the inherited
 * writeArray. readObject reads them back in that order and puts each pair into the map held by the
 * value, creating and storing a new map when it holds none.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.Iterator;
import com.sun.java.util.collections.Map;
import com.sun.java.util.collections.TreeMap;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.collections.CollectionType;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * Support for Sun's TreeMap type.
 */

public class TreeMapType extends CollectionType
{

  /**
   * write schema
   */

  public void writeSchema( Element element )
    throws SchemaException
  {
    Type objectArray = getType( OBJECT_ARRAY_CLASS );
    Element complexType = element.addElement( "complexType" );
    complexType.setAttribute( "name", "SunTreeMap" );

    Element sequence = complexType.addElement( "sequence" );

    Element keys = sequence.addElement( "element" );
    keys.setAttribute( "name", "keys" );
    keys.setAttribute( "type", Type.getName( objectArray.getNamespace(), objectArray.getName(), keys ));

    Element values = sequence.addElement( "element" );
    values.setAttribute( "name", "values" );
    values.setAttribute( "type", Type.getName( objectArray.getNamespace(), objectArray.getName(), values ));
  }



  /**
   * write TreeMap
   */

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    TreeMap treeMap   = (TreeMap)object;
    Object keys[]     = new Object[ treeMap.size() ];
    Object values[]   = new Object[ treeMap.size() ];
    // A TreeMap's entrySet iterates in ascending key order, so keys are written sorted. Because
    // each entry fills both slots, values[i] belongs to keys[i].
    Iterator iterator = treeMap.entrySet().iterator();

    for (int i=0; i<keys.length; i++) {
      Map.Entry entry = (Map.Entry)iterator.next();
      keys[i]     = entry.getKey();
      values[i]   = entry.getValue();
    }

    writeArray( writer, "keys", keys );
    writeArray( writer, "values", values );
  }



  /**
   * read TreeMap
   */
  

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    TreeMap treeMap = (TreeMap)value.getObject();

    if (treeMap == null) {
      // A new TreeMap orders by the keys' natural ordering, so the keys read back must be mutually
      // comparable. A map reused from the value keeps its own ordering.
      treeMap = new TreeMap();
      value.setObject( treeMap );
    }

    Object keys[] = readArray( reader, "keys" );
    Object values[] = readArray( reader, "values" );

    for (int i=0; i<keys.length; i++) {
      treeMap.put( keys[i], values[i] );
    }
  }

}
