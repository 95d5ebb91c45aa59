/*
 * Groups IOperation objects by method name in a Hashtable. Every lookup, whether by Method or by
 * name with argument types or argument count, with or without the async flag, first narrows to the
 * operations sharing that name. Reflect.getOperation then chooses among those overloads.
 * WSDL.getOperationsForBindingClass fills one instance from the operations of its bindings.
 */
package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.reflect.IOperation;
import electric.util.reflect.Reflect;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * The operations of a WSDL grouped by method name, so that a call is matched only against the
 * operations of its own name.
 */
public final class Operations
{
	private WSDL      wsdl;
	/**
	 * Maps a method name to the array of all added operations with that name, overloads included.
	 */
	private Hashtable nameToOperations = new Hashtable();


	public Operations( WSDL wsdl )
	{
		this.wsdl = wsdl;
	}


	public WSDL getWSDL()
	{
		return wsdl;
	}


	public synchronized void addOperations( IOperation[] operations )
	{
		for( int i = 0; i < operations.length; i++ )
		{
			String name = operations[ i ].getMethodName();
			// A name seen for the first time starts from an empty array, so the new operation
			// becomes its only entry.
			IOperation[] named = (IOperation[])nameToOperations.get( name );
			if ( named == null )
				named = new IOperation[ 0 ];

			nameToOperations.put( name, ArrayUtil.addElement( named, operations[ i ] ) );
		}
	}


	public IOperation getOperation( Method method )
	throws NoSuchMethodException
	{
		return getOperation( method.getName(), method.getParameterTypes() );
	}


	public IOperation getOperation( String name, Class[] argTypes )
	throws NoSuchMethodException
	{
		return Reflect.getOperation( getOperations( name ), name, argTypes );
	}


	public IOperation getOperation( String name, int nArgs )
	throws NoSuchMethodException
	{
		return Reflect.getOperation( getOperations( name ), name, nArgs );
	}


	public IOperation getOperation( String name, Class[] argTypes, boolean async )
	throws NoSuchMethodException
	{
		return Reflect.getOperation( getOperations( name ), name, argTypes, async );
	}


	public IOperation getOperation( String name, int nArgs, boolean async )
	throws NoSuchMethodException
	{
		return Reflect.getOperation( getOperations( name ), name, nArgs, async );
	}


	private synchronized IOperation[] getOperations( String name )
	throws NoSuchMethodException
	{
		IOperation[] operations = (IOperation[])nameToOperations.get( name );
		// Only a name with no added operation fails here; choosing among overloads is left to
		// Reflect.getOperation.
		if ( operations == null )
			throw new NoSuchMethodException( name );

		return operations;
	}
}
