/*
 * Backs proxies that forward interface calls to an IReference. newProxy adds IContextHolder to the
 * requested interfaces and builds the proxy with the factory chosen at class load. invoke answers
 * Object's hashCode, equals and toString and the context getter and setter locally, and sends
 * every other call to the reference with this handler's current Context. Caught exceptions are
 * logged, then rethrown as they are when unchecked or declared by the method, and wrapped
 * otherwise.
 */
package electric.reference.handler;

import electric.reference.IReference;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IContextHolder;
import electric.util.WrappedException;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.util.proxy.IInvocationHandler;
import electric.util.proxy.IProxyFactory;

import java.lang.reflect.Method;

public final class InvocationHandler implements IInvocationHandler, IContextHolder {

    private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

    private static IProxyFactory proxyFactory;

    private static Method hashCode;
    private static Method equals;
    private static Method toString;
    private static Method getContext;
    private static Method setContext;

    private IReference reference;
    private Context context;
    
    static {
    	// Doing this in the static block sets up the factory and the cached Method objects once,
    	// before newProxy or invoke can use them.
    	initializeProxyFactory();
        initializeSpecialMethods();        
    }
    
	//////////////////////////////////////////////////////
	// constructors

	public InvocationHandler(){}
    public InvocationHandler( IReference reference, Context context ) {
        this.reference = reference;
        this.context = context;
    }

	//////////////////////////////////////////////////////
	// invocation method
	
    public Object invoke( Object proxy, Method method, Object [] params )
    throws Throwable {
    	try{
	    	// if the method declaring class is the one that something
	    	// other than the referenced service implements, handle that here
	    	if ( method.getDeclaringClass() == Object.class){
				return invokeObjectMethod( proxy, method, params );
	    	} else if ( method.getDeclaringClass() == IContextHolder.class){
				return invokeContextHolderMethod( proxy, method, params );
	    	} else {
                // Service methods go to the reference with the Context this handler holds at call
                // time, which setContext on the proxy may have replaced.
                return reference.invoke( method, params, context).getObject();
	    	}
        } catch (Exception e){
            if ( Log.isLogging( EXCEPTION_EVENT ) )
                Log.log( EXCEPTION_EVENT, e );
    		if (e instanceof RuntimeException){
    			throw (RuntimeException)e;
    		}
    		// A checked exception passes through only if the method declares its type or a
    		// supertype. For example, an IOException from a method declaring IOException is
    		// rethrown, while the same exception from a method declaring nothing becomes a
    		// WrappedException.
    		Class declaredExceptions[] = method.getExceptionTypes();
    		for (int i=0; i<declaredExceptions.length; i++){
    			if (declaredExceptions[i].isInstance(e)){
    				//if the exception thrown matches the method signature's 
    				//declared exception, then simply throw it.
    				throw e;
    			}
    		}
    		//if the exception doesn't match the method signatures, then
    		//it must be wrapped by a WrappedException
    		throw new WrappedException(e);
        }
    }    
    
	//////////////////////////////////////////////////////
	// special methods
	
    private Object invokeObjectMethod( Object proxy, Method method, Object [] params )
    throws Exception{
    	// hashCode uses the identity hash and equals is true only for the very same proxy, so two
    	// proxies over one reference are unequal.
    	if ( method.equals( hashCode ) )
    		return new Integer( System.identityHashCode( proxy ) );
    	else if ( method.equals( equals ) )
    		return proxy == params[ 0 ] ? Boolean.TRUE : Boolean.FALSE;
    	else if ( method.equals( toString ) ) {
    		String className = proxy.getClass().getName();
    		return className + '@' + Integer.toHexString( proxy.hashCode() );
    	} else
    		throw new Exception( "unknown method " + method );
    }
    
    private Object invokeContextHolderMethod( Object proxy, Method method, Object [] params )
    throws Exception{
    	if ( method.equals( getContext ) )
    		return getContext();
    	else if ( method.equals( setContext ) )
    		setContext( (Context) params[ 0 ] );
    	else
    		throw new Exception( "unknown method " + method );
    	
    	// setContext is void, so this path returns null.
    	return null;
    }    
    

    /**
     * If a lookup fails, the exception is logged and that field stays null; Method.equals then
     * never matches it, and such calls end in the unknown-method exception.
     */
    private static void initializeSpecialMethods() {
        try {
            hashCode = Object.class.getMethod( "hashCode", null );
            equals   = Object.class.getMethod( "equals", new Class[]{ Object.class } );
            toString = Object.class.getMethod( "toString", null );
            getContext = IContextHolder.class.getMethod( "getContext", null );
            setContext = IContextHolder.class.getMethod( "setContext", new Class[]{ Context.class } );
        } catch ( NoSuchMethodException e ) {
            if ( Log.isLogging( EXCEPTION_EVENT ) )
                Log.log( EXCEPTION_EVENT, e );
        }
    }

	public Context getContext() {
		return context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

    public static Object newProxy( Class [] interfaces, IReference reference,
        Context context ) {
        ClassLoader loader = reference.getClass().getClassLoader();
        // Appending IContextHolder lets callers read or swap a proxy's Context through those two
        // interface methods.
        interfaces = (Class []) ArrayUtil.addElement( interfaces,
            IContextHolder.class );
        return proxyFactory.newProxy( loader, interfaces,
            new InvocationHandler( reference, context ) );
    }

    public static void setProxyFactory( String className )
    throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Class proxyFactoryClass = ClassLoaders.loadClass( className );
        proxyFactory = (IProxyFactory) proxyFactoryClass.newInstance();
    }

	private static void initializeProxyFactory() {
		try {
			try{
	            // Finding java.lang.reflect.InvocationHandler, the JDK dynamic proxy API, selects
	            // the proxy3 factory; without it the proxy1 factory is used.
	            ClassLoaders.loadClass( "java.lang.reflect.InvocationHandler" );
	            setProxyFactory( "electric.util.proxy.proxy3.ProxyFactory" );
	        }
	        catch ( ClassNotFoundException e ) {
	            setProxyFactory( "electric.util.proxy.proxy1.ProxyFactory" );
	        }
		} catch (Exception e){
            if ( Log.isLogging( EXCEPTION_EVENT ) )
                Log.log( EXCEPTION_EVENT, e );
			e.printStackTrace();
		}
	}    
}
