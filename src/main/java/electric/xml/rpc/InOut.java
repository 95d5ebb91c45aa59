/*
 * Extends Out so that the response side still fills the caller's holder, and adds a request side.
 * The holder's value is unwrapped and written into the request, and on the serving side the
 * request value is read and wrapped in a new holder. getHolderSuffix changes the holder class name
 * from the Out form to the InOut form.
 */
package electric.xml.rpc;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.complex.SchemaElement;

import java.io.IOException;

/**
 * A parameter that is both input and output. Its holder is written into the request and filled
 * again from the response.
 */
public final class InOut extends Out {
	/**
	 * The 1-based position of this parameter among the request's arguments.
	 */
	public int requestIndex;

	public InOut( SchemaElement element, int responseIndex, int requestIndex ) {
		super( element, responseIndex );
		this.requestIndex = requestIndex;
	}

	String getHolderSuffix()
	{
		return "InOut";
	}
	
    public boolean isInput()
    {
    	return true;
    }

    public Object valueOf( String str ) throws IOException
    {
    	try
    	{
    		// The string is first converted to the type's Java class and then placed in a new
    		// holder.
    		return newHolder( Reflect.valueOf( str, getType().getJavaClassWithCheck() ) );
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
		try
		{
			// With requestIndex 2, values[1] is wrapped. A holder failure becomes
			// IllegalArgumentException because this method declares no checked exception.
			return newHolder( values[ requestIndex - 1 ] );
		}
		catch( IOException exception )
		{
			throw new IllegalArgumentException( exception.toString() );
		}
	}

	public void writeRequest( IWriter writer, Object object ) throws IOException
	{		
		element.writeObject( writer, getRawObject( object ) );
	}
	
	public Value readRequest( IReader reader ) throws IOException
	{		
		Value value = new Value();
		element.readObject( reader, value );
		// The caller receives a holder, not the bare value read from the request.
		return new Value( newHolder( value.getObject() ) );
	}
}
