/*
 * Describes one schema attribute of a complex type and how it moves data between an XML attribute
 * and a Java property. readSchema takes its name, its type or ref, and use and value from the
 * attribute element, then creates an UnboundAccessor that performs every property get and set,
 * plus Java code generation and schema annotation. On write the property value goes out through
 * toString; on read the attribute text is converted to the type's Java class with Reflect.valueOf.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.log.Log;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;

public final class SchemaAttribute extends SchemaEntry
  {
  /**
   * use and value are copied through unchanged and only matter when the schema is written out
   * again.
   */
  private String use;
  private String value;
  
  public SchemaAttribute( Type parent, Element root ) 
    throws SchemaException
    {
    super( parent );
    readSchema( root );
    }
  
  /*
   * @see electric.xml.io.schema.IJava#getJavaName()
   */
  public String getJavaName()
    throws SchemaException
    {
    return getType().getJavaName();
    }

  /*
   * @see electric.xml.io.schema.IJava#getJavaClass()
   */
  public Class getJavaClass()
    throws SchemaException
    {
    return getType().getJavaClass();
    }
  
  public void writeJava( PrintWriter writer )
    throws SchemaException
    {
    accessor.writeJava( writer );
    }

  public void readSchema( Element root )
    throws SchemaException
    {
    name = root.getAttributeValue( "name" );  //$NON-NLS-1$
    // The type is set before the accessor is created, and a missing type or ref stops parsing
    // here.
    setType( root );
    
    use = root.getAttributeValue( "use" );  //$NON-NLS-1$
    value = root.getAttributeValue( "value" );  //$NON-NLS-1$
    
    accessor = new UnboundAccessor( this, name, root );
    }
  
  private void setType( Element root )
    throws SchemaException
    {
    // type takes precedence over ref; when both are present ref is not read, and when neither is
    // present an exception is thrown.
    typeQName = root.getAttributeValue( "type" );  //$NON-NLS-1$
    if ( typeQName != null )
      {
      typeQName = root.getQName( typeQName );
      return;
      }
    
    refQName = root.getAttributeValue( "ref" );  //$NON-NLS-1$
    if ( refQName != null )
      {
      refQName = root.getQName( refQName );
      return;
      }
      
    throw new SchemaException( "<attribute> must currently include a type attribute or ref attribute" );  //$NON-NLS-1$
    }
 
  public void writeSchema( Element root, boolean includeMappings )
    throws SchemaException
    {
    Element attribute = root.addElement( "attribute" );  //$NON-NLS-1$
    attribute.setAttribute( "name", name );  //$NON-NLS-1$
    
    if ( use != null )
      attribute.setAttribute( "use", use );  //$NON-NLS-1$
    
    if ( value != null )
      attribute.setAttribute( "value", value );  //$NON-NLS-1$
    
    if ( includeMappings )
      {
      accessor.annotateSchema( attribute );
      }
    
    Type type = getType();  
    // Always written as a type attribute, even when the attribute was read with ref.
    attribute.setAttribute( "type", type.getName( attribute ) );  //$NON-NLS-1$
    }
  
  public void writeObject( IWriter writer, Object object )
    throws IOException
    {
    Object value;
    try
      {
      value = accessor.get( object );
      
      // A null property means no attribute is written.
      if ( value != null )
        {
        writer.writeAttribute( name, value.toString() );
        }
      }
    catch ( IOException e )
      {
      // IO failures pass through unchanged, while others are logged and rewrapped; the rewrapped
      // exception keeps only the original's toString text.
      throw e;
      }
    catch ( Exception e )
      {
      if ( Log.isLogging( EXCEPTION_EVENT ))
        {
        Log.log( EXCEPTION_EVENT, e );
        }
      
      throw new IOException( e.toString() );
      }
    }

  public void readObject( IReader reader, Value object )
    throws IOException
    {
    try
      {
      Class javaClass = getJavaClass();
      // Fails before reading anything when the type has no Java class to convert the text into.
      if ( javaClass == null )
        {
        throw new IOException( getType().getQName()+" has no mapping to a java class" );  //$NON-NLS-1$
        }
      
      String value = reader.readAttributeValue( name );
      // A missing attribute leaves the property as it was instead of setting it to null.
      if ( value != null )
        {
        Value attributeValue = new Value( Reflect.valueOf( value, javaClass ));
        
        accessor.set( object, attributeValue );
        }
      }
    catch ( IOException e )
      {
      throw e;
      }
    catch ( Exception e )
      {
      if ( Log.isLogging( EXCEPTION_EVENT ))
        {
        Log.log( EXCEPTION_EVENT, e );
        }
      
      throw new IOException( e.toString() );
      }
    }
  }
