/*
 * Reads and writes a named bean property through a BeanField, which is either supplied at
 * construction or looked up from the passed object's class on the first get or set and cached. The
 * name is recorded in a schema element and drives generated source for a field plus get and set
 * methods.
 */
package electric.xml.io.complex;

import electric.util.Strings;
import electric.util.reflect.BeanField;
import electric.xml.Element;

import java.io.PrintWriter;

/**
* PropertyAccessor provides a way to access complex object property values via reflection.
*/

public class PropertyAccessor extends Accessor
	{
	String name;
	BeanField field;

	
	/**
	 * Starts with the BeanField already resolved, so get and set skip the lookup.
	 */
	public PropertyAccessor( BeanField field )
		{
		this.name = field.name;
		this.field = field;
		}

	
	public PropertyAccessor( String name )
		{
		this.name = name;
		}

	
	public String toString()
		{
		return "PropertyAccessor( "+name+" )";
		}
		

	public synchronized void set( Object object, Object fieldValue ) throws Exception
		{
		if ( field == null )
			{
			field = BeanField.getBeanField( object.getClass(), name );
			}

		field.set( object, fieldValue );
		}

	
	public synchronized Object get( Object object ) throws Exception
		{
		if ( field == null )
			{
			field = BeanField.getBeanField( object.getClass(), name );
			}

		return field.get( object );
		}


	public void annotateSchema( Element schema )
		{	
		schema.setAttribute( "electric:property", name );
		}

	
	public void writeJava( String type, PrintWriter writer )
		{
		// The field keeps name as is; only the method names use the capitalized form after get and
		// set.
		String fieldName = Strings.getCapitalized( name );
		
		writer.println();
		writer.println( "  "+type+" "+name+";" );
		writer.println();		
		writer.println( "  public "+type+" get"+fieldName+"()" );
		writer.println( "    {" );
		writer.println( "    return "+name+";" );
		writer.println( "    }" );
		writer.println();
		writer.println( "  public void set"+fieldName+"( "+type+" value )" );
		writer.println( "    {" );
		writer.println( "    "+name+" = value;" );
		writer.println( "    }" );
		}
		
	}
