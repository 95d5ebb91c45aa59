/*
 * Holds a target that is either an object or a Class, together with a mode, a description and a
 * Context, and acts as both the service and the reference that getReference returns. Calls flow
 * from the two by-name invoke methods, through getMethod or Reflect, to invoke with a Method,
 * which gets the serving object from getTarget. The WSDL is built lazily under the object's lock
 * and cached until setContext or setDescription clears it. setMode likewise drops the shared
 * instance.
 */
package electric.service.object;

import electric.reference.IReference;
import electric.registry.Registry;
import electric.service.IService;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Value;
import electric.util.WrappedException;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * An ObjectService publishes a java object, or a class that is instantiated on demand, as a
 * service. It is its own reference: calls are made on the target through reflection, and its
 * WSDL describes the target's public methods, or the interfaces it was published with.
 * <p>
 * A class is activated in one of two modes: "application" shares one instance created on the
 * first call, "request" creates a new instance for every call.
 */
public final class ObjectService implements IService, IReference, ISerializable
{
    /**
     * These are the only two values that validateMode accepts for mode.
     */
    private static final String APPLICATION = "application";
    private static final String REQUEST     = "request";

    private Object  target;
    /**
     * This is the shared object in application mode, created by getTarget on the first call; it
     * stays null while the target is an object or while calls run in request mode.
     */
    private Object  instance;
    /**
     * While this is null, the mode comes from the context's "activation" property.
     */
    private String  mode;
    private String  description;
    /**
     * This starts as an empty Context, and setContext swaps a null argument for a new empty one as
     * well.
     */
    private Context context = new Context();
    /**
     * This is the cached WSDL; it is null until getWSDL first runs and again after any change it
     * depends on.
     */
    private WSDL    wsdl;

    /**
     * for reading a service back from a persistent directory
     */
    public ObjectService()
    {
    }

    /**
     * wraps an object, or a class whose instances serve the calls
     */
    public ObjectService( Object target )
    {
        this.target = target;
    }

    public ObjectService( String className ) throws ClassNotFoundException
    {
        // The loaded Class becomes the target, so instances are created later according to the
        // mode.
        this( ClassLoaders.loadClass( className ) );
    }

    public IReference getReference()
    {
        // The same object both describes the service and handles its calls.
        return this;
    }

    /**
     * returns the WSDL of the target, made on first use with the endpoints where this
     * service is published
     */
    public synchronized WSDL getWSDL()
    {
        if ( wsdl != null )
            return wsdl;

        try
        {
            Class type = getTargetClass();
            // The endpoints are the paths known at the first build; publishing at a new path later
            // does not show in the cached WSDL until it is cleared.
            String[] paths = Registry.getAllPaths( this );
            XURL[] endpoints = new XURL[ paths.length ];

            for ( int i=0; i<paths.length; i++ )
                endpoints[ i ] = new XURL( paths[ i ] );

            String name = type.getName();
            String targetNamespace = WSDL.getTargetNamespace( name, context );
            wsdl = WSDLLoader.getWSDL( name, targetNamespace, endpoints, description, context, type, getInterfaces() );

            return wsdl;
        }
        catch ( Exception e )
        {
            // On failure the cache stays null, so the next call tries the build again.
            throw new WrappedException( e );
        }
    }

    public Context getContext()
    {
        return context;
    }

    public synchronized void setContext( Context context )
    {
        // The WSDL is cleared because its namespace and its list of interfaces are read from the
        // context.
        this.context = (context == null) ? new Context() : context;
        wsdl = null;
    }

    public String getDescription()
    {
        return description;
    }

    public synchronized void setDescription( String description )
    {
        this.description = description;
        wsdl = null;
    }

    public String getClassName()
    {
        return getTargetClass().getName();
    }

    /**
     * returns the activation mode: the one set, else the "activation" property of the
     * context, else "application"
     */
    public String getModeString()
    {
        if ( mode != null )
            return mode;

        Enumeration modes = context.getProperties( "activation" );
        // Only the first "activation" value counts. A context saying "request" makes every call
        // build a new instance, unless setMode has set a mode.
        return modes.hasMoreElements() ? (String) modes.nextElement() : APPLICATION;
    }

    public synchronized void setMode( String mode )
    {
        // Validation runs before the assignment, so a bad or null mode leaves the old mode in
        // place.
        validateMode( mode );
        this.mode = mode;
        // The cached instance is dropped, so application mode starts with a new instance on its
        // next call.
        instance = null;
    }

    /**
     * throws an IllegalArgumentException unless className is a qualified java name
     */
    public static void validateClassName( String className )
    {
        // The empty string and names with a leading or trailing dot fail here, before the loop
        // runs.
        boolean valid = className != null && className.length() > 0 && !className.startsWith( "." ) && !className.endsWith( "." );

        for ( int i=0; valid && i<className.length(); i++ )
        {
            char c = className.charAt( i );

            // i is never 0 at a dot, since a leading dot was already rejected. For example, "a..b"
            // fails at index 2, whose previous character is a dot.
            if ( c == '.' )
                valid = className.charAt( i-1 ) != '.';
            else if ( i == 0 || className.charAt( i-1 ) == '.' )
                valid = Character.isJavaIdentifierStart( c );
            else
                valid = Character.isJavaIdentifierPart( c );
        }

        if ( !valid )
            throw new IllegalArgumentException( "invalid class name " + className );
    }

    /**
     * throws an IllegalArgumentException unless mode is "application" or "request"
     */
    public static void validateMode( String mode )
    {
        if ( !APPLICATION.equals( mode ) && !REQUEST.equals( mode ) )
            throw new IllegalArgumentException( "invalid activation mode " + mode );
    }

    //
    // ISerializable
    //

    /**
     * writes the class name of a published class, else the object, with the mode, the
     * description and the context
     */
    public void write( IWriter writer ) throws IOException
    {
        // The fields go inside a nested "service" element, and mode and description are written
        // only when they are set.
        writer = writer.writeElement( "service" );

        if ( target instanceof Class )
            writer.writeString( "class", getClassName() );
        else
            writer.writeObject( "object", target );

        if ( mode != null )
            writer.writeString( "mode", mode );

        if ( description != null )
            writer.writeString( "description", description );

        writer.writeObject( "context", context );
    }

    public void read( IReader reader ) throws IOException
    {
        String className = reader.readString( "class" );

        try
        {
            // A class name is written only for a Class target, so its presence chooses between
            // loading the class and reading the object back.
            target = (className != null) ? ClassLoaders.loadClass( className ) : reader.readObject( "object" );
        }
        catch ( ClassNotFoundException e )
        {
            throw new IOException( e.toString() );
        }

        mode = reader.readString( "mode" );
        description = reader.readString( "description" );
        context = (Context) reader.readObject( "context" );
    }

    //
    // IReference
    //

    public Value invoke( String methodName, Object[] params, Class[] paramTypes, Context context ) throws Throwable
    {
        return invoke( getMethod( methodName, paramTypes ), params, context );
    }

    public Value invoke( String methodName, String[] stringParams, Context context ) throws Throwable
    {
        // The method is matched by name and number of arguments only; each string is then
        // converted by Reflect.valueOf for its parameter's type. For example, add with {"2","3"}
        // is called with two values converted for add's parameter types.
        Method method = Reflect.getMethod( getTargetClass(), methodName, stringParams.length );
        Class[] types = method.getParameterTypes();
        Object[] params = new Object[ stringParams.length ];

        for ( int i=0; i<params.length; i++ )
            params[ i ] = Reflect.valueOf( stringParams[ i ], types[ i ] );

        return invoke( method, params, context );
    }

    /**
     * invokes the method on the target. a method of another class, such as an interface the
     * target does not implement, is matched by name and parameter types. an exception thrown
     * by the method is thrown as it is.
     */
    public Value invoke( Method method, Object[] params, Context context ) throws Throwable
    {
        Object object = getTarget();

        // A Method from another type, such as an interface the service was published with but the
        // target does not implement, is looked up again on the target's class by name and
        // parameter types.
        if ( !method.getDeclaringClass().isInstance( object ) )
            method = getMethod( method.getName(), method.getParameterTypes() );

        // Access checks are turned off where allowed, so public methods of a non-public target
        // class can still be called.
        if ( Reflect.canSetAccessible() )
            Reflect.setAccessible( new Method[]{ method }, true );

        try
        {
            // A void method yields null paired with its void return type.
            return new Value( method.invoke( object, params ), method.getReturnType() );
        }
        catch ( InvocationTargetException e )
        {
            // The method's own exception is thrown in place of the reflection wrapper.
            throw e.getTargetException();
        }
    }

    //
    // internals
    //

    private Class getTargetClass()
    {
        // A plain object gives its runtime class, so both kinds of target are searched the same
        // way.
        return (target instanceof Class) ? (Class) target : target.getClass();
    }

    /**
     * returns the object that serves a call, instantiating a published class as its mode says
     */
    private synchronized Object getTarget() throws InstantiationException, IllegalAccessException
    {
        if ( !(target instanceof Class) )
            return target;

        // In request mode no instance is kept. Class.newInstance needs an accessible no-argument
        // constructor, and its failures reach the caller of invoke.
        if ( REQUEST.equals( getModeString() ) )
            return ((Class) target).newInstance();

        // getTarget is synchronized, so concurrent first calls in application mode create only one
        // instance.
        if ( instance == null )
            instance = ((Class) target).newInstance();

        return instance;
    }

    /**
     * finds the method by exact parameter types, else by types that also accept primitive wrappers
     */
    private Method getMethod( String name, Class[] types ) throws NoSuchMethodException
    {
        try
        {
            // The exact match on parameter types is tried first; the looser search runs only when
            // it fails.
            return Reflect.getMethod( getTargetClass(), name, types );
        }
        catch ( NoSuchMethodException e )
        {
            Method[] methods = Reflect.getMethods( getTargetClass(), name );

            for ( int i=0; methods != null && i<methods.length; i++ )
                if ( Reflect.matches( methods[ i ].getParameterTypes(), types, false ) )
                    return methods[ i ];

            // If the looser search also finds nothing, the exception from the exact search is the
            // one thrown.
            throw e;
        }
    }

    private Class[] getInterfaces() throws ClassNotFoundException
    {
        // With no "interface" properties the array stays empty. A name that cannot be loaded
        // throws ClassNotFoundException, which getWSDL wraps.
        Class[] interfaces = new Class[ 0 ];

        for ( Enumeration names = context.getProperties( "interface" ); names.hasMoreElements(); )
            interfaces = (Class[]) ArrayUtil.addElement( interfaces, ClassLoaders.loadClass( (String) names.nextElement() ) );

        return interfaces;
    }
}
