package electric.util.reflect;

import electric.util.ArrayUtil;
import electric.util.async.Async;
import electric.util.classloader.ClassLoaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reflect class utilities.
 */

public final class Reflect
{
	private static final Hashtable classToMethods = new Hashtable();

	private static final Hashtable wrapperToPrimitive = new Hashtable();

	private static final Hashtable primitiveToWrapper = new Hashtable();

	private static final Class [] STRING_ARG = new Class[]{ String.class };
	
	private static Method setAccessibleMethod = null;

	/**
	 * This block must stay after the three Hashtable fields. initWrappers puts into them, and a
	 * block placed above their declarations would find them null.
	 */
	static
	{
		initAccessibility();
		initWrappers();
	}
	
	/**
	 * Adds "[]" per array dimension, so int[][] gives "int[][]" rather than "[[I". Same result as
	 * getJavaName.
	 */
	public static String asString( Class type )
	{
		return type.isArray()? asString( type.getComponentType() ) + "[]" : type.getName();
	}
	
	/**
	 * Primitive types and String are parsed directly, and Object returns arg unchanged. Any other
	 * type needs a public constructor taking one String. Every failure, including a bad number,
	 * surfaces as IOException.
	 */
	public static Object valueOf( String arg, Class type )
		throws IOException
	{
		try
		{
			if ( type == int.class )
			{
				return Integer.valueOf( arg );
			}
			else if ( type == String.class )
			{
				return arg;
			}
			else if ( type == float.class )
			{
				return Float.valueOf( arg );
			}
			else if ( type == double.class )
			{
				return Double.valueOf( arg );
			}
			else if ( type == byte.class )
			{
				return Byte.valueOf( arg );
			}
			else if ( type == short.class )
			{
				return Short.valueOf( arg );
			}
			else if ( type == boolean.class )
			{
				return Boolean.valueOf( arg );
			}
			else if ( type == long.class )
			{
				return Long.valueOf( arg );
			}
			else if ( type == char.class )
			{
				// Only the first character is used. An empty arg throws, and that ends up as
				// IOException.
				return new Character( arg.charAt( 0 ) );
			}
			else if ( type == Object.class )
			{
				return arg;
			}

			Constructor ctor = type.getConstructor( STRING_ARG );

			return ctor.newInstance( new Object[]{ arg } );
		}
		catch ( InvocationTargetException e )
		{
			// The constructor's own exception is reported, not the reflection wrapper.
			throw new IOException( e.getTargetException().toString() );
		}
		catch ( Exception e )
		{
			throw new IOException( e.toString() );
		}
	}
	
	/**
	* Loads the named class through ClassLoaders and creates a new instance of it.
	*/
	public static Object newInstance( String className ) throws java.lang.InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		return ClassLoaders.loadClass( className ).newInstance();
	}

	private static void initWrappers()
	{
		addWrapper( int.class, Integer.class );
		addWrapper( byte.class, Byte.class );
		addWrapper( short.class, Short.class );
		addWrapper( long.class, Long.class );
		addWrapper( float.class, Float.class );
		addWrapper( double.class, Double.class );
		addWrapper( boolean.class, Boolean.class );
		addWrapper( char.class, Character.class );
	}

	private static void addWrapper( Class primitive, Class wrapper )
	{
		primitiveToWrapper.put( primitive, wrapper );
		wrapperToPrimitive.put( wrapper, primitive );
	}

	public static Class getWrapperClass( Class primitive )
	{
		return (Class) primitiveToWrapper.get( primitive );
	}
	
	public static Class getPrimitiveClass( Class wrapper )
	{
		return (Class) wrapperToPrimitive.get( wrapper );
	}
	
	/**
	 * Case-insensitive match on primitive names only: "INT" gives int.class, while "Integer" gives
	 * null.
	 */
	public static Class getPrimitiveClass( String name )
	{
		Enumeration e = primitiveToWrapper.keys();
		
		while ( e.hasMoreElements() )
		{
			Class clazz = (Class) e.nextElement();
			
			if ( clazz.getName().equalsIgnoreCase( name ))
			{
				return clazz;
			}
		}
		
		return null;
	}
	
	public static String getJavaName( Class clazz )
	{
		if ( clazz.isArray() )
		{
			return getJavaName( clazz.getComponentType() ) + "[]";
		}
		
		return clazz.getName();
	}

	public static String getShortJavaName( Class clazz )
	{
		if ( clazz.isArray() )
		{
			return getShortJavaName( clazz.getComponentType() ) + "[]";
		}
		
		String name = clazz.getName();
		if ( name.startsWith( "java.lang." ))
		{
			// 10 is the length of "java.lang.", so "java.lang.String" becomes "String".
			// Subpackages keep the rest, so "java.lang.reflect.Method" becomes "reflect.Method".
			return name.substring( 10 );
		}
		else
		{
			return name;
		}
	}
	
	/**
	 * Same name and identical parameter types. Return types and declaring classes are not
	 * compared.
	 */
	public static boolean matches( Method method1, Method method2 )
	{
		if ( !method1.getName().equals( method2.getName() ))
		{
			return false;
		}
		
		Class[] types1 = method1.getParameterTypes();
		Class[] types2 = method2.getParameterTypes();
		
		if ( types1.length != types2.length )
		{
			return false;
		}
		
		for ( int i=0; i<types1.length; i++ )
		{
			if ( types1[ i ] != types2[ i ] )
			{
				return false;
			}
		}
				
		return true;
	}
	
	/**
	 * Determine is the <code>methodArgs</code> provide an acceptable match for the 
	 * formal parameters in <code>paramTypes</code>.
	 * @param paramTypes the parameters offered in the target method definition.
	 * @param methodArgs the args supplied at invocation time
	 * @param exact if true, require an exact match.
	 */
	public static boolean matches( Class[] paramTypes, Class[] methodArgs, boolean exact )
	{
		if ( methodArgs.length != paramTypes.length )
		{
			return false;
		}
		
		if ( exact )
		{
			for ( int i=0; i<methodArgs.length; i++ )
			{
				if ( !matchesExactly( paramTypes[ i ], methodArgs[ i ] ))
				{
					return false;
				}
			}	
		}
		else
		{
			for ( int i=0; i<methodArgs.length; i++ )
			{
				if ( !matchesLoosely( paramTypes[ i ], methodArgs[ i ] ))
				{
					return false;
				}
			}	
		}
				
		return true;
	}
	
	/**
	 * A null arg stands for a null actual value and matches any non-primitive param. Otherwise arg
	 * must be the param type or a subtype, so an Integer arg does not match an int param here.
	 */
	public static boolean matchesExactly( Class param, Class arg )
	{
		if ( arg == null )
		{
			// ok if formal param is not a primitive type							
			return !param.isPrimitive();
		}
		else if ( param.isAssignableFrom( arg ))
		{
			// match as long as the actual method argument is aassignable to the formal paramter 
			return true;
		}
		
		return false;
	}

	/**
	 * Like matchesExactly, but boxing is also accepted in either direction. An int param takes an
	 * Integer, Number or Object arg, and an int arg fits an Integer, Number or Object param.
	 * Primitive widening is not done, so an int arg does not match a long param.
	 */
	public static boolean matchesLoosely( Class param, Class arg )
	{
		if ( arg == null )
		{
			// ok if formal param is not a primitive type							
			return !param.isPrimitive();
		}
		else if ( param.isAssignableFrom( arg ))
		{
			// match as long as the actual method argument is aassignable to the formal paramter 
			return true;
		}
				
		// else allow some primitive wrapper transformations
		
		else if ( param.isPrimitive() && !arg.isPrimitive() && arg.isAssignableFrom( getWrapperClass( param ) ))
		{
			return true;
		}
		else if ( arg.isPrimitive() && !param.isPrimitive() && param.isAssignableFrom( getWrapperClass( arg ) ))
		{
	 		return true;
		}
		
		return false;
	}
	
	/**
	 * True when each type in paramTypes1 is assignable to the one at the same index in
	 * paramTypes2, so the first signature is at least as specific. paramTypes2 must be at least as
	 * long, and empty arrays give true. Two identical signatures dominate each other.
	 */
	public static boolean dominates( Class[] paramTypes1, Class[] paramTypes2 )
	{
		// return true iff all classes in paramType1 are assignable to 
		// the classes at the same positions in paramTypes2

		for ( int i=0; i<paramTypes1.length; i++ )
		{
			if ( !paramTypes2[ i ].isAssignableFrom( paramTypes1[ i ] ))
			{
				return false;
			}
		}		
		
		return true;
	}

	/**
	 * Returns the first flagged candidate that dominates every other flagged one, so with
	 * identical signatures the earlier one wins. Throws when none dominates all the others, e.g.
	 * (String, Object) against (Object, String).
	 */
	private static Method getDominant( String methodName, Method[] matches, boolean[] ambiguous )
		throws MethodAmbiguityException
	{
		for ( int i=0; i<matches.length; i++ )
		{
			if ( ambiguous[ i ] )
			{
				// look to see if method at i is dominant
				
				boolean dominant = true;
		
				for ( int j=0; j<matches.length; j++ )
				{
					if ( i != j && ambiguous[ j ])
					{		
						// if candidate i does not dominant candidate j then
						// the set has no dominat
						
						if ( !dominates( matches[ i ].getParameterTypes(), matches[ j ].getParameterTypes() ))
						{
							dominant = false;
							break;
						}
					}
				}
		
				if ( dominant )
				{
					return matches[ i ];
				}
			}	
		}		
		
		throw new MethodAmbiguityException( "more than one match for " + methodName );
	}

	/**
	 * Only public methods not declared by Object are searched, matched by assignability. When
	 * several match, dominance decides.
	 */
	public static Method getMethod( Class clazz, String methodName, Class[] parameterTypes ) 
		throws NoSuchMethodException
	{
		Method[] methods = getMethods( clazz, methodName );
		
		if ( methods == null )
		{
			throw new NoSuchMethodException( methodName );
		}

		// scan all method to find first one that matches


		int matchIndex = -1;
		int nMatches = 0;
		
		boolean[] ambiguous = new boolean[ methods.length ];

		for ( int i=0; i<methods.length; i++ )
		{
			if ( matches( methods[i].getParameterTypes(), parameterTypes, true ))
			{
				matchIndex = i;
				
				nMatches++;
				
				ambiguous[ i ] = true;
			}
		}		
		
		if ( nMatches == 1 )
		{
			return methods[ matchIndex ];
		}
		else if ( nMatches == 0 )
		{
			throw new NoSuchMethodException( methodName );
		}
		
		// found a set of matches, but more than one.  see if there is
		// a dominant method.  
		//   
		// a dominant method is a method whos parameters dominates the
		// parametrs in all teh other candidate methods.	i.e for 
		// all the elements of parameter A are assignable to the elements 
		// in the same position in parameter B

		
		return getDominant( methodName, methods, ambiguous );
	}

	// method access


	public static Method getMethod( Class clazz, String methodName, int nParams ) 
		throws NoSuchMethodException
	{
		// Matches by parameter count only. More than one method with that count is ambiguous, with
		// no dominance check.
		Method[] methods = getMethods( clazz, methodName );
		
		if ( methods == null )
		{
			throw new NoSuchMethodException( clazz.getName() + "." + methodName );
		}

		// scan all method to find first one that matches

		int matchIndex = -1;
		int nMatches = 0;

		for ( int i=0; i<methods.length; i++ )
		{
			if ( methods[i].getParameterTypes().length == nParams )
			{
				matchIndex = i;

				nMatches++;
			}
		}

		if ( nMatches == 1 )
		{
			return methods[ matchIndex ];
		}
		else if ( nMatches == 0 )
		{
			throw new NoSuchMethodException( clazz.getName() + "." + methodName );
		}

		// found a set of matches, but more than one.


		throw new MethodAmbiguityException( "more than one match for " + methodName );
	}

	/**
	 * Public constructors only, and the result is not cached. Two constructors with nParams
	 * parameters throw.
	 */
	public static Constructor getConstructor( Class clazz, int nParams )
		throws NoSuchMethodException
	{
		Constructor[] constructors = clazz.getConstructors();

		// scan all method to find first one that matches

		int matchIndex = -1;
		int nMatches = 0;

		for ( int i=0; i<constructors.length; i++ )
		{
			if ( constructors[i].getParameterTypes().length == nParams )
			{
				matchIndex = i;

				nMatches++;
			}
		}

		if ( nMatches == 1 )
		{
			return constructors[ matchIndex ];
		}
		else if ( nMatches == 0 )
		{
			throw new NoSuchMethodException( "no constructor match for " + clazz.getName() );
		}

		// found a set of matches, but more than one.

		throw new MethodAmbiguityException( "more than one constructor match for " + clazz.getName() );
	}

	/**
	 * Returns null when the class has no public method of that name. The array comes straight from
	 * the cache, so writing into it changes later lookups.
	 */
	public static Method[] getMethods( Class clazz, String methodName )
	{
		return (Method[]) getMethodHashtable( clazz ).get( methodName );
	}

	/**
	 * Synchronized so that concurrent first lookups of a class build and store one table. Entries
	 * are never removed.
	 */
	private static synchronized Hashtable getMethodHashtable( Class clazz )
	{
		Hashtable methods = (Hashtable) classToMethods.get( clazz );

		if ( methods == null )
		{
			classToMethods.put( clazz, methods = getMethodTable( clazz ) );
		}

		return methods;
	}

	/**
	 * Methods declared by Object are left out. An override in a subclass is kept, since its
	 * declaring class is the subclass. Overloads share one array under their name.
	 */
	private static Hashtable getMethodTable( Class clazz )
	{
		Hashtable methods = new Hashtable();
		Method[]	publicMethods = clazz.getMethods();

		for ( int i=0; i<publicMethods.length; i++ )
		{
			Method method = publicMethods[ i ];

			// dont return any methods from java.lang.Object

			if ( method.getDeclaringClass() != Object.class )
			{
				Method[] matches = (Method[]) methods.get( method.getName() );

				if ( matches == null )
				{
					methods.put( method.getName(), new Method[]{ method } );
				}
				else
				{
					methods.put( method.getName(), (Method[]) ArrayUtil.addElement( matches, method ) );
				}
			}
		}

		return methods;
	}

	public static IOperation getOperation( IOperation[] operations, String name, Class[] argTypes )
		throws NoSuchMethodException
	{
		boolean async = Async.isAsyncSignature( argTypes );
		
		// The trailing callback argument is dropped before matching. Only operations whose isAsync
		// equals this flag are considered.
		if ( async )
		{
			// strip off the transleted async callback ref

			argTypes = (Class[]) ArrayUtil.removeElementAt( argTypes, argTypes.length - 1 );
		}

		// An ambiguous exact match is rethrown as is and not retried. Only a plain miss falls back
		// to the loose match with the same parameter count.
		try
		{
			return getOperation( operations, name, argTypes, async, true, false );
		}
		catch ( MethodAmbiguityException e )
		{
			// fail if operations are ambiguous
			
			throw e;
		}
		catch ( NoSuchMethodException e )
		{
			// accept a weaker match, but with the same number of params
			
			return getOperation( operations, name, argTypes, async, false, false );
		}
	}
	
	public static IOperation getOperation( IOperation[] operations, String name, Class[] argTypes, boolean async )
		throws NoSuchMethodException
	{
		try
		{
			return getOperation( operations, name, argTypes, async, true, true );
		}
		catch ( MethodAmbiguityException e )
		{
			// fail if operations are ambiguous
			
			throw e;
		}
		catch ( NoSuchMethodException e )
		{
			// accept a weaker match, but with the same number of params
			
			return getOperation( operations, name, argTypes, async, false, true );
		}
	}	

	/**
	 * in selects getInArgClasses over getArgClasses, both for matching and for dominance. A
	 * ClassNotFoundException from an operation is reported as NoSuchMethodException.
	 */
	private static IOperation getOperation( IOperation[] operations, String name, Class[] argTypes, boolean async, boolean exact, boolean in )
		throws NoSuchMethodException
	{
		int matchIndex = -1;
		int nMatches = 0;
		
		Class[] methodArgs = null;
		
		boolean[] ambiguous = new boolean[ operations.length ]; 

		try
		{
			// scan all method to find first one that matches
			for ( int i=0; i<operations.length; i++ )
			{
				if ( operations[i].isAsync() == async )
				{
					methodArgs = getArgClasses( operations[i], in );
										
					if ( matches( methodArgs, argTypes, exact ))
					{
						matchIndex = i;
						nMatches++;
						
						ambiguous[ i ] = true;
					}
				}
			}

			if ( nMatches == 1 )
			{
				return operations[ matchIndex ];
			}
			else if ( nMatches == 0 )
			{
				throw new NoSuchMethodException( name );
			}

			// find the dominate method
			
			for ( int i=0; i<operations.length; i++ )
			{
				if ( ambiguous[ i ] )
				{
					// look to see if method at i is dominant
					
					boolean dominant = true;
					
					for ( int j=0; j<operations.length; j++ )
					{
						if ( i != j && ambiguous[ j ])
						{		
							// if candidate i does not dominant candidate j then
							// the set has no dominat
							
							if ( !dominates( getArgClasses( operations[ i ], in ), getArgClasses( operations[ j ], in ) ))
							{
								dominant = false;
								break;
							}
						}
					}
					
					if ( dominant )
					{
						return operations[i];
					}
				}	
			}
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoSuchMethodException( name + ": " + e.getMessage() );
		}
		
		throw new MethodAmbiguityException( "more than one match for " + name );
	}
	
	private static Class[] getArgClasses( IOperation operation, boolean in )
		throws ClassNotFoundException
	{
		return in? operation.getInArgClasses() : operation.getArgClasses();
	}

	/**
	 * Counts in-args regardless of the async flag, unlike the overload below.
	 */
	public static IOperation getOperation( IOperation[] operations, String name, int nArgs )
	throws NoSuchMethodException
	{

		// scan all method to find first one that hasnArgs params.  
		// bail if an ambiguity is detected

		int matchIndex = -1;

		int nMatches = 0;

		for ( int i=0; i<operations.length; i++ )
		{
			if ( operations[i].getInArgCount() == nArgs )
			{
				matchIndex = i;

				nMatches++;
			}
		}

		if ( nMatches == 1 )
		{
			return operations[ matchIndex ];
		}
		else if ( nMatches == 0 )
		{
			throw new NoSuchMethodException( name );
		}

		// found a set of matches, but more than one.  just bail and let 
		// app writer disambiguate the call.

		throw new MethodAmbiguityException( "more than one match for " + name );
	}

	public static IOperation getOperation( IOperation[] operations, String name, int nArgs, boolean async )
	throws NoSuchMethodException
	{

		// scan all method to find first one that hasnArgs params.  
		// bail if an ambiguity is detected

		int matchIndex = -1;

		int nMatches = 0;

		for ( int i=0; i<operations.length; i++ )
		{
			if ( operations[i].isAsync() == async && operations[i].getInArgCount() == nArgs )
			{
				nMatches++;

				matchIndex = i;
			}
		}

		if ( nMatches == 1 )
		{
			return operations[ matchIndex ];
		}
		else if ( nMatches == 0 )
		{
			throw new NoSuchMethodException( name );
		}

		// found a set of matches, but more than one.  just bail and let 
		// app writer disambiguate the call.

		throw new MethodAmbiguityException( "more than one match for " + name );
	}


	/**
	 * Null elements give null entries, which the matches methods accept for any non-primitive
	 * param.
	 */
	public static Class[] getClasses( Object[] args )
	{
		Class[] clazzes = new Class[ args.length ];
		
		for ( int i=0; i<args.length; i++ )
		{
			clazzes[ i ] = args[ i ] == null? null : args[ i ].getClass();
		}

		return clazzes;
	}

	/**
	 * The class itself is included only when it is an interface. Superinterfaces are collected
	 * recursively, but interfaces of superclasses are not, and an interface reachable by two paths
	 * appears twice.
	 */
	public static Class[] getInterfaces( Class clazz )
	{
		Vector interfaces = new Vector();
		
		if ( clazz.isInterface() )
		{
			interfaces.addElement( clazz );
		}

		addInterfaces( interfaces, clazz );
		
		Class[] result = new Class[ interfaces.size() ];
		
		interfaces.copyInto( result );
		
		return result;
	}

	/**
	 * Keeps, in input order and once each, every class assignable to at least one filter type.
	 */
	public static Class[] filter( Class[] clazzes, Class[] filter )
	{
		Vector results = new Vector();
		
		for ( int i=0; i<clazzes.length; i++ )
		{
			for ( int j=0; j<filter.length; j++ )
			{
				if ( filter[ j ].isAssignableFrom( clazzes[ i ] ))
				{
					results.addElement( clazzes[ i ] );
					
					break;
				}				
			}
		}

		Class[] result = new Class[ results.size() ];
		
		results.copyInto( result );
		
		return result;
	}

	/**
	 * Any exception from the lookup counts as not implemented. A match needs the same name and
	 * exact parameter types.
	 */
	public static boolean isImplementedBy( Method method, Class[] interfaces )
	{
		String name = method.getName();
		Class[] params = method.getParameterTypes();
		
		for ( int i=0; i<interfaces.length; i++ )
		{
			try
			{
				interfaces[ i ].getMethod( name, params );

				return true;
			}
			catch ( Exception e )
			{
			}
		}
		
		return false;
	}	
	
	public static Method[] getMethodsImplementedBy( Method[] methods, Class[] implementors )
	{
		Vector results = new Vector();
		
		for ( int i=0; i<methods.length; i++ )
		{
			if ( isImplementedBy( methods[ i ], implementors ))
			{
				results.addElement( methods[ i ] );
			}
		}

		Method[] result = new Method[ results.size() ];
		
		results.copyInto( result );
		
		return result;		
	}
	
	public static Method[] getMethodsNotImplementedBy( Method[] methods, Class[] implementors )
	{
		Vector results = new Vector();
		
		for ( int i=0; i<methods.length; i++ )
		{
			if ( !isImplementedBy( methods[ i ], implementors ))
			{
				results.addElement( methods[ i ] );
			}
		}

		Method[] result = new Method[ results.size() ];
		
		results.copyInto( result );
		
		return result;		
	}
	
	/**
	 * Returns the first match in getInterfaces order, or null. Interfaces of the declaring class's
	 * superclasses are not searched.
	 */
	public static Method getInterfaceMethod( Method method )
	{
		String name = method.getName();
		Class[] params = method.getParameterTypes();
		Class[] interfaces = getInterfaces( method.getDeclaringClass() );
		
		for ( int i=0; i<interfaces.length; i++ )
		{
			try
			{
				return interfaces[ i ].getMethod( name, params );
			}
			catch ( Exception e )
			{
			}
		}
		
		return null;
	}
	
	private static void addInterfaces( Vector interfaces, Class clazz )
	{
		Class[] declaredInterfaces = clazz.getInterfaces();
		
		for ( int i=0; i<declaredInterfaces.length; i++ )
		{
			interfaces.addElement( declaredInterfaces[ i ] );

			addInterfaces( interfaces, declaredInterfaces[ i ] );
		}
	}

	/**
	 * Looks up a declared field in the class or, failing that, in its superclasses.
	 */
	public static Field getDeclaredField( Class clazz, String fieldName )
		throws NoSuchFieldException
	{
		// The exception finally thrown comes from the topmost class reached. Interfaces are not
		// searched.
		try
		{
			return clazz.getDeclaredField( fieldName );
		}
		catch ( NoSuchFieldException nsfe )
		{
			if ( clazz.getSuperclass() != null )
			{
				return getDeclaredField( clazz.getSuperclass(), fieldName );
			}
			else
			{
				throw nsfe;
			}
		}
	}
	
	private static void initAccessibility()
	{
		try
		{
			// Loaded by name and any failure is left as a null method, so this class still loads
			// where AccessibleObject is absent. Callers check canSetAccessible.
			Class accessibleObjectClass = ClassLoaders.loadClass( "java.lang.reflect.AccessibleObject" );
			
			Class arrayClass = Array.newInstance( accessibleObjectClass, 0 ).getClass(); 
			
			setAccessibleMethod = accessibleObjectClass.getMethod( "setAccessible", new Class[]{ arrayClass, boolean.class });
		}
		catch ( Exception e )
		{ 
			// setAccessible not available
		}
	}

	public static boolean canSetAccessible()
	{
		return setAccessibleMethod != null;
	}
	
	/**
	 * Calls the static AccessibleObject.setAccessible(AccessibleObject[], boolean) through reflection.
	 */	
	public static void setAccessible( Object accessibleObject, boolean b )
	{
		// accessibleObject must be an AccessibleObject[], and the static overload is invoked with
		// a null target. Any failure, including a null method, is printed and swallowed.
		try
		{
			setAccessibleMethod.invoke( null, new Object[]{ accessibleObject, new Boolean( b ) } );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	public static int getStackTracePos( String target )
	{
		int pos = -1;
		
		try
		{
			throw new RuntimeException();
		}
		catch ( Throwable e )
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// Autoflush matters here. printStackTrace writes through println, and without the
			// flush the text could stay in the PrintWriter buffer, leaving out empty.
			e.printStackTrace( new PrintWriter( out, true ) );

			StringTokenizer tokenizer = new StringTokenizer( new String( out.toByteArray() ), "\n\r" );

			// Both CR and LF are delimiters and empty tokens are skipped, so a CRLF line end
			// counts once. Line 0 is the exception's own line, line 1 is this method's frame and
			// line 2 is its caller's. A target naming the caller's method normally gives 2, and -1
			// means no line contains target.
			int location = 0;
					
			while ( tokenizer.hasMoreTokens() )
			{
				String member = tokenizer.nextToken();
				
				int index = member.indexOf( target );
								
				if ( index > -1 )
				{
					return location;
				}
				else
				{
					location++;
				}
			}
		}
			
		return pos;
	}
	
	/**
	 * The copy comes from a public (String) constructor, so it carries msg and a new stack trace,
	 * not the original's trace or cause. If no such constructor is usable, t itself is returned
	 * and msg is dropped.
	 */
	public static Throwable cloneException( Throwable t, String msg )
	{
		try
		{
			// create a copy of the exception using the clean constructor with string
			
			Constructor ctor = t.getClass().getConstructor( STRING_ARG );
			
			return (Throwable) ctor.newInstance( new Object[]{ msg } );
		}
		catch ( Throwable t2 )
		{
			// no usable String constructor; return the original.
			
			return t;
		}
	}
	
}
