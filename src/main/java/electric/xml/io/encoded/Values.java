/*
 * Two Hashtables hold what one message's readers have in common: values created per id by newValue
 * and fetched by getValue, and named properties created on the first addProperty. Hashtable
 * rejects null keys and values, so a null id, name or value throws NullPointerException.
 */
package electric.xml.io.encoded;

import electric.util.Value;

import java.util.Hashtable;

/**
 * The values read so far, keyed by their id, and the properties of one message. Shared by a
 * reader and all its sub readers.
 */
class Values
{
  private Hashtable values = new Hashtable();
  private Hashtable properties;

  /**
   * Registers a new empty value under id, replacing any earlier one.
   */
  Value newValue( String id )
  {
    Value value = new Value();
    values.put( id, value );
    return value;
  }

  /**
   * Returns null when no value has the given id.
   */
  Value getValue( String id )
  {
    return (Value)values.get( id );
  }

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
