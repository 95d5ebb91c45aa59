/*
 * Abstract RPC parameter that wraps a SchemaElement and reads and writes values through it. The
 * constructor sets the element to use an ObjectAccessor and to write null as nil, and the name,
 * namespace and type getters pass straight to the element. Subclasses decide the direction and
 * implement string or array conversion and the request and response reading and writing.
 */
package electric.xml.rpc;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.ObjectAccessor;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * This class reflects an input or output parameter.
 */
public abstract class Parameter {
	/**
	 * The passed element is changed in place, so any other holder of the same element sees the new
	 * accessor and nil setting.
	 */
	public Parameter( SchemaElement element ) {
		this.element = element;
		
		//
		// all parameters are accessed with the ObjectAccessor.
		//
		element.setAccessor( new ObjectAccessor( element ) );
        
        //
        // null values are written as nil
        //
        element.setWriteNil( true );        
	}
	
	public String toString() {
		// Prints the runtime subclass together with the wrapped element.
		return getClass()+"( "+element+" )";	
	}
	
    public abstract Class getJavaClass() throws ClassNotFoundException;
    
    public SchemaElement getSchemaElement() throws SchemaException {
    	return element;	
    }
	
	public Type getType() throws SchemaException
	{
		return element.getType();
	}
	
	public String getName()
	{
		return element.getName();
	}
	
	public String getNamespace()
	{
		return element.getNamespace();
	}
	
	public abstract boolean isInput();
	
	public abstract boolean isOutput();
	
	public abstract Object getRawObject( Object object ); 
	
	public abstract Object valueOf( String str ) throws IOException;
	
	public abstract Object valueOf( Object[] values );
	
	/**
	 * The write and read pairs split on the request or response side, and a subclass may leave
	 * either side empty.
	 */
	public abstract void writeRequest( IWriter writer, Object object ) throws IOException;
	
	public abstract void writeResponse( IWriter writer, Object object ) throws IOException;
	
	public abstract Value readResponse( IReader reader, Object param ) throws IOException;
	
	public abstract Value readRequest( IReader reader ) throws IOException;
	
    /**
     * Protected so subclasses write and read values through the element directly.
     */
    protected SchemaElement element;	
}
