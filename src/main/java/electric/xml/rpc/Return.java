/*
 * Parameter subclass for an RPC return value, which is active only on the response side. Writing a
 * request does nothing and reading a request yields Value.NULL, while responses are written and
 * read through the wrapped element. Both direction flags report false.
 */
package electric.xml.rpc;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public final class Return extends Parameter {
	public Return( SchemaElement element ) {
		super( element );
	}
	
    /**
     * A SchemaException from type lookup is rethrown as ClassNotFoundException, carrying its text.
     */
    public Class getJavaClass() throws ClassNotFoundException
    {
    	try
    	{
    		return getType().getJavaClassWithCheck();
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
    	return false;
    }

    public Object getRawObject( Object object )
    {
    	return object;
    }

    /**
     * Converts text to the type's Java class through Reflect.valueOf; a missing class surfaces as
     * IOException.
     */
    public Object valueOf( String str ) throws IOException
    {
    	try
    	{
    		return Reflect.valueOf( str, getType().getJavaClassWithCheck() );
    	}
    	catch( ClassNotFoundException exception )
    	{
    		throw new IOException( exception.toString() );
    	}
    }
    
	/**
	 * Array conversion is not supported here and always yields null.
	 */
	public Object valueOf( Object[] values )
	{
		return null;
	}

	/**
	 * A return value has nothing to put in a request, so nothing is written.
	 */
	public void writeRequest( IWriter writer, Object object ) throws IOException
	{		
	}
	
	public void writeResponse( IWriter writer, Object object ) throws IOException
	{		
		element.writeObject( writer, object );
	}
	
	/**
	 * A fresh Value is filled by the element, so callers always receive a holder even when the
	 * read yields no object.
	 */
	public Value readResponse( IReader reader, Object param ) throws IOException
	{		
		Value value = new Value();
		element.readObject( reader, value );
		return value;
	}
	
	public Value readRequest( IReader reader ) throws IOException
	{		
		return Value.NULL;
	}
}
