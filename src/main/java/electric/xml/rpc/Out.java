/*
 * Describes a response-side parameter whose Java argument is a holder object with a public value
 * field. The holder class is found by name from the schema type's Java name, created empty through
 * its no-argument constructor, and accessed by reflection on the field named value. Requests carry
 * nothing for it. The server hands the service an empty holder and writes the holder's value into
 * the response, and the client reads the response value into the caller's holder.
 */
package electric.xml.rpc;

import electric.util.Strings;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * An output parameter. The java argument is a holder whose public field "value" carries the
 * result back to the caller.
 */
public class Out extends Parameter {
	/**
	 * The response index is not kept: the response is read by element name.
	 */
	public Out( SchemaElement element, int responseIndex ) {
		super( element );
	}

	/**
	 * Returns the holder class name as the holder tool names it: the type's class name plus
	 * "Out", with holders of java.* and javax.* classes in electric.util.holder.
	 */
	public String getHolderClassName() throws SchemaException
	{
		String javaName = getType().getJavaName();
		String javaPackage = Strings.getJavaPackage( javaName );

		// java.util.Date gives electric.util.holder.java.util.DateOut, a type Foo in package p
		// gives p.FooOut, and a type without a package gives just FooOut.
		if ( javaPackage != null && ( javaPackage.startsWith( "java." ) || javaPackage.startsWith( "javax." ) ) )
			javaPackage = "electric.util.holder." + javaPackage;

		String holderName = Strings.getLocalJavaName( javaName ) + getHolderSuffix();
		return javaPackage == null ? holderName : javaPackage + "." + holderName;
	}

	String getHolderSuffix()
	{
		return "Out";
	}

    public Class getJavaClass() throws ClassNotFoundException
    {
    	try
    	{
    		// The holder class is loaded by name on every call rather than kept here.
    		return ClassLoaders.loadClass( getHolderClassName() );
    	}
    	catch( SchemaException exception )
    	{
    		throw new ClassNotFoundException( exception.toString() );
    	}
    }
	
    public boolean isInput()
    {
    	return false;
    }
	
    public boolean isOutput()
    {
    	return true;
    }

	/**
	 * Returns the value held by the holder.
	 */
    public Object getRawObject( Object object )
    {
    	try
    	{
    		// An object without a public value field, or a null object, makes this throw
    		// IllegalArgumentException.
    		return object.getClass().getField( "value" ).get( object );
    	}
    	catch( Exception exception )
    	{
    		throw new IllegalArgumentException( exception.toString() );
    	}
    }

	/**
	 * An output takes no value from the caller, so a new empty holder is returned.
	 */
    public Object valueOf( String str ) throws IOException
    {
    	return newHolder( null );
    }
    
	public Object valueOf( Object[] values )
	{
		try
		{
			return newHolder( null );
		}
		catch( IOException exception )
		{
			throw new IllegalArgumentException( exception.toString() );
		}
	}

	/**
	 * An output has no place in a request, so nothing is written.
	 */
	public void writeRequest( IWriter writer, Object object ) throws IOException
	{		
	}
	
	public void writeResponse( IWriter writer, Object object ) throws IOException
	{		
		element.writeObject( writer, getRawObject( object ) );
	}
	
	/**
	 * Reads the result into the caller's holder.
	 */
	public Value readResponse( IReader reader, Object param ) throws IOException
	{		
		Value value = new Value();
		element.readObject( reader, value );

		try
		{
			// The caller's holder must have a public value field that accepts the read object;
			// otherwise an IOException is thrown after the response value has already been
			// consumed.
			param.getClass().getField( "value" ).set( param, value.getObject() );
		}
		catch( Exception exception )
		{
			throw new IOException( exception.toString() );
		}

		return value;
	}
	
	/**
	 * Gives the service a new empty holder without touching the reader.
	 */
	public Value readRequest( IReader reader ) throws IOException
	{		
		return new Value( newHolder( null ) );
	}

	/**
	 * Returns a new holder holding the given value.
	 */
	Object newHolder( Object value ) throws IOException
	{
		try
		{
			Object holder = getJavaClass().newInstance();
			// A null value leaves the field at the holder's own default, so a primitive field is
			// never set to null.
			if ( value != null )
				holder.getClass().getField( "value" ).set( holder, value );
			return holder;
		}
		catch( Exception exception )
		{
			throw new IOException( exception.toString() );
		}
	}
}
