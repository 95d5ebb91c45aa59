/*
 * Maps a Hashtable from com.sun.java.util.collections to and from XML as two parallel object
 * arrays named keys and values. writeSchema declares both in the complexType SunHashtable.
 * writeObject fills the arrays from the table and writes keys before values with the inherited
 * writeArray. readObject reads them back in that order and puts each pair into the table held by
 * the value, creating and storing a new table when it holds none.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.Hashtable;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.collections.CollectionType;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Support for Sun's Hashtable type.
 */

public class HashtableType extends CollectionType
{

  /**
   * write schema
   */

  public void writeSchema( Element element )
    throws SchemaException
  {
    Type objectArray = getType( OBJECT_ARRAY_CLASS );
    Element complexType = element.addElement( "complexType" );
    complexType.setAttribute( "name", "SunHashtable" );

    Element sequence = complexType.addElement( "sequence" );

    Element keys = sequence.addElement( "element" );
    keys.setAttribute( "name", "keys" );
    keys.setAttribute( "type", Type.getName( objectArray.getNamespace(), objectArray.getName(), keys ));

    Element values = sequence.addElement( "element" );
    values.setAttribute( "name", "values" );
    values.setAttribute( "type", Type.getName( objectArray.getNamespace(), objectArray.getName(), values ));
  }



  /**
   * write Hashtable
   */

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    Hashtable hashtable   = (Hashtable)object;
    Object keys[]         = new Object[ hashtable.size() ];
    Object values[]       = new Object[ hashtable.size() ];
    Enumeration keyEnum   = hashtable.keys();
    Enumeration valueEnum = hashtable.elements();

    // Keys and values come from two separate enumerations and are paired by position. This relies
    // on keys() and elements() walking the table in the same order. Both arrays are sized by
    // size(), so each enumeration is stepped keys.length times.
    for (int i=0; i<keys.length; i++) {
      keys[i]         = keyEnum.nextElement();
      values[i]       = valueEnum.nextElement();
    }

    writeArray( writer, "keys", keys );
    writeArray( writer, "values", values );
  }



  /**
   * read Hashtable
   */
  

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    Hashtable hashtable = (Hashtable)value.getObject();

    if (hashtable == null) {
      hashtable = new Hashtable();
      value.setObject( hashtable );
    }

    Object keys[] = readArray( reader, "keys" );
    Object values[] = readArray( reader, "values" );

    // Pairs are matched by index. A key read twice keeps its later value, and entries already in a
    // reused table are overwritten for matching keys.
    for (int i=0; i<keys.length; i++) {
      hashtable.put( keys[i], values[i] );
    }
  }

}
