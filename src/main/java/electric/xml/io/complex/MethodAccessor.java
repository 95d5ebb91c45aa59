/*
 * Reaches an object's value through a named getter and setter, looking each Method up by name and
 * parameter count on first use and caching it. The names are written into a schema element and
 * drive generated source for a field with both methods.
 */
package electric.xml.io.complex;

import electric.util.reflect.Reflect;
import electric.xml.Element;

import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
* MethodAccessor provides a way to access object field values via simple getter
* and setter methods.
*/

public class MethodAccessor extends Accessor
	{
	String getName;
	String setName;	
	Method getMethod;
	Method setMethod;

	
	public MethodAccessor( String getName, String setName )
		{
		this.getName = getName;
		this.setName = setName;
		}

	
	public String toString()
		{
		return "MethodAccessor( "+getName+", "+setName+" )";
		}
		

	public synchronized void set( Object object, Object fieldValue ) throws Exception
		{
		if ( setMethod == null )
			{
			// Setter lookup asks for exactly one parameter; the getter lookup asks for zero.
			setMethod = Reflect.getMethod( object.getClass(), setName, 1 );
			}

		setMethod.invoke( object, fieldValue );
		}

	
	public synchronized Object get( Object object ) throws Exception
		{
		if ( getMethod == null )
			{
			getMethod = Reflect.getMethod( object.getClass(), getName, 0 );
			}

		return getMethod.invoke( object, null );
		}

	
	public void annotateSchema( Element schema )
		{
		schema.setAttribute( "electric:get", getName );
		schema.setAttribute( "electric:set", setName );
		}

	
	public void writeJava( String type, PrintWriter writer )
		{
		writer.println();
		// The backing field reuses getName, so getX, setX and type int give field getX, getX()
		// returning it and setX(int value) assigning it.
		writer.println( "  "+type+" "+getName+";" );
		writer.println();		
		writer.println( "  public "+type+" "+getName+"()" );
		writer.println( "    {" );
		writer.println( "    return "+getName+";" );
		writer.println( "    }" );
		writer.println();
		writer.println( "  public void "+setName+"( "+type+" value )" );
		writer.println( "    {" );
		writer.println( "    "+getName+" = value;" );
		writer.println( "    }" );
		}
		
	}
