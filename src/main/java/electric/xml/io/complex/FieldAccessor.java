/*
 * Reads and writes one named field by reflection, looking the Field up on the first get or set
 * from the passed object's class and caching it for later calls. It also tags a schema element
 * with the name and emits a public field declaration for generated source.
 */
package electric.xml.io.complex;

import electric.util.reflect.Reflect;
import electric.xml.Element;

import java.io.PrintWriter;
import java.lang.reflect.Field;

/**
* FieldAccessor provides a way to access object field values via reflection
*/

public class FieldAccessor extends Accessor
	{
	String name;
	/**
	 * Null until first use; then reused for whatever object arrives.
	 */
	Field field;

	
	public FieldAccessor( String name )
		{
		this.name = name;
		}

	
	public String toString()
		{
		return "FieldAccessor( "+name+" )";
		}
		

	public synchronized void set( Object object, Object fieldValue ) throws Exception
		{
		if ( field == null )
			{
			field = getField( object, name );
			}

		field.set( object, fieldValue );
		}

	
	public synchronized Object get( Object object ) throws Exception
		{
		if ( field == null )
			{
			field = getField( object, name );
			}

		return field.get( object );
		}


	Field getField( Object object, String name ) throws NoSuchFieldException
		{
		Class javaClass = object.getClass();

		Field javaField = Reflect.getDeclaredField( javaClass, name );

		// Without this, only fields whose visibility already allows access can be read or set.
		if ( Reflect.canSetAccessible() )
			{
			Reflect.setAccessible( new Field[]{ javaField }, true );
			}
		
		return javaField;
		}


	public void annotateSchema( Element schema )
		{	
		schema.setAttribute( "electric:field", name );
		}

	
	public void writeJava( String type, PrintWriter writer )
		{
		writer.println( "  public "+type+" "+name+";" );
		}
	}
