/*
 * Declares a service reference that can be invoked by method name with typed or string arguments,
 * or by a reflected Method, under a Context, returning a Value, and that exposes its WSDL.
 */
package electric.reference;

import electric.util.Context;
import electric.util.Value;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;

public interface IReference {
	
	public Value invoke( String methodName, Object [] params, Class [] paramTypes, Context context ) throws Throwable;
	public Value invoke( Method method, Object [] params, Context context ) throws Throwable;
	public Value invoke( String methodName, String [] stringParams, Context context ) throws Throwable;

	public WSDL getWSDL();
	
}
