/*
 * Named property store; the Hashtable is created on the first add, so getProperty returns null
 * until then.
 */
package electric.xml.io.literal;

import java.util.Hashtable;

class Values
{
  private Hashtable properties;

  void addProperty( String name, Object value )
  {
    if ( properties == null )
      properties = new Hashtable();

    properties.put( name, value );
  }

  Object getProperty( String name )
  {
    return properties == null ? null : properties.get( name );
  }
}
