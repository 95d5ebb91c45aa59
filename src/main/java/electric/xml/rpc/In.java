/*
 * Describes a request-only parameter. Its value is taken from the caller's argument array by
 * request position, written into the request through its schema element, and read back from the
 * request on the serving side. Nothing is written to the response, and readResponse always gives
 * Value.NULL. Its Java class is the schema type's own class, not a holder.
 */
package electric.xml.rpc;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * An input parameter: written into the request and read from it.
 */
public final class In extends Parameter {
	/**
	 * The 1-based position of this parameter among the request's arguments.
	 */
	public int requestIndex;

	public In( SchemaElement element, int requestIndex ) {
		super( element );
		this.requestIndex = requestIndex;
	}
	
    public Class getJavaClass() throws ClassNotFoundException
    {
    	try
    	{
    		// getJavaClassWithCheck's SchemaException is reported as ClassNotFoundException to fit
    		// the declared exception.
    		return getType().getJavaClassWithCheck();
    	}
    	catch( SchemaException exception )
    	{
    		throw new ClassNotFoundException( exception.toString() );
    	}
    }
	
    public boolean isInput()
    {
    	return true;
    }
	
    public boolean isOutput()
    {
    	return false;
    }

    public Object getRawObject( Object object )
    {
    	return object;
    }

    public Object valueOf( String str ) throws IOException
    {
    	try
    	{
    		// The string is converted to the schema type's Java class; a missing class is reported
    		// as an IOException.
    		return Reflect.valueOf( str, getType().getJavaClassWithCheck() );
    	}
    	catch( ClassNotFoundException exception )
    	{
    		throw new IOException( exception.toString() );
    	}
    }
    
	/**
	 * The values are the request's arguments in request order.
	 */
	public Object valueOf( Object[] values )
	{
		// requestIndex is 1-based, so requestIndex 1 reads values[0].
		return values[ requestIndex - 1 ];
	}

	public void writeRequest( IWriter writer, Object object ) throws IOException
	{		
		element.writeObject( writer, object );
	}
	
	/**
	 * An input has no place in a response, so nothing is written.
	 */
	public void writeResponse( IWriter writer, Object object ) throws IOException
	{		
	}
	
	public Value readResponse( IReader reader, Object param ) throws IOException
	{		
		return Value.NULL;
	}
	
	public Value readRequest( IReader reader ) throws IOException
	{		
		// A new Value is filled by the element's reader and returned as it is, unwrapped.
		Value value = new Value();
		element.readObject( reader, value );
		return value;
	}
}
