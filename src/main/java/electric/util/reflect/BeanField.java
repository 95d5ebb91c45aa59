/*
 * Finds and wraps JavaBean properties through reflection. newBeanField turns a public no-argument
 * getter into a field only when a matching public setter exists. getBeanFields collects every such
 * field of a class into a name-sorted array, and getBeanField returns one field by name. get and
 * set then invoke the stored Method objects on a given instance.
 */
package electric.util.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A JavaBean property with both a public getter (getX, or isX for boolean) and a public setter
 * setX taking the getter's type. Properties without a setter are not bean fields.
 */
public final class BeanField
{
	public String name;
	public Class type;
	public Method get;
	public Method set;

	private BeanField( String name, Method get, Method set )
	{
		this.name = name;
		// The property type is the getter's return type; newBeanField has already found a setter
		// that takes exactly this type.
		this.type = get.getReturnType();
		this.get = get;
		this.set = set;
	}

	public Object get( Object object )
		throws IllegalAccessException, InvocationTargetException
	{
		return get.invoke( object, new Object[ 0 ] );
	}

	public void set( Object object, Object value )
		throws IllegalAccessException, InvocationTargetException
	{
		set.invoke( object, new Object[]{ value } );
	}

	/**
	 * Returns the bean fields of clazz sorted by name, so the order does not depend on the VM.
	 */
	public static BeanField[] getBeanFields( Class clazz )
	{
		// The array grows by one for each accepted field, which is inserted at its sorted place,
		// so the result is built by insertion sort.
		BeanField[] fields = new BeanField[ 0 ];
		Method[] methods = clazz.getMethods();

		for ( int i=0; i<methods.length; i++ )
		{
			BeanField field = newBeanField( clazz, methods[ i ] );
			if ( field == null )
				continue;

			// insert in name order; a name already present (getX and isX) is kept once
			int at = 0;
			// compareTo is case-sensitive, so "URL" sorts before "age". With [age, name] and a new
			// "id", at stops at 1 and the result is [age, id, name].
			while ( at < fields.length && fields[ at ].name.compareTo( field.name ) < 0 )
				at++;
			// A boolean property with both getX and isX gives the same name twice; whichever one
			// getMethods lists first is kept.
			if ( at < fields.length && fields[ at ].name.equals( field.name ) )
				continue;

			BeanField[] grown = new BeanField[ fields.length + 1 ];
			System.arraycopy( fields, 0, grown, 0, at );
			grown[ at ] = field;
			System.arraycopy( fields, at, grown, at + 1, fields.length - at );
			fields = grown;
		}

		return fields;
	}

	/**
	 * Returns the bean field called name, or null if clazz has none.
	 */
	public static BeanField getBeanField( Class clazz, String name )
	{
		Method[] methods = clazz.getMethods();

		for ( int i=0; i<methods.length; i++ )
		{
			BeanField field = newBeanField( clazz, methods[ i ] );
			if ( field != null && field.name.equals( name ) )
				return field;
		}

		return null;
	}

	/**
	 * Returns the bean field whose getter is method, or null if method is no getter or has no
	 * matching setter.
	 */
	private static BeanField newBeanField( Class clazz, Method method )
	{
		if ( Modifier.isStatic( method.getModifiers() ) || method.getParameterTypes().length != 0 )
			return null;

		String methodName = method.getName();
		Class type = method.getReturnType();
		String suffix;

		// The length checks reject a bare "get" or "is", so suffix is never empty. isX counts only
		// for primitive boolean.
		if ( methodName.startsWith( "get" ) && methodName.length() > 3 && type != void.class )
			suffix = methodName.substring( 3 );
		else if ( methodName.startsWith( "is" ) && methodName.length() > 2 && type == boolean.class )
			suffix = methodName.substring( 2 );
		else
			return null;

		Method set;

		try
		{
			set = clazz.getMethod( "set" + suffix, new Class[]{ type } );
		}
		catch ( NoSuchMethodException e )
		{
			return null;
		}

		if ( Modifier.isStatic( set.getModifiers() ) )
			return null;

		return new BeanField( getPropertyName( suffix ), method, set );
	}

	/**
	 * "Count" gives "count"; a name starting with two capitals, such as "URL", is kept.
	 */
	private static String getPropertyName( String suffix )
	{
		if ( suffix.length() > 1 && Character.isUpperCase( suffix.charAt( 0 ) ) && Character.isUpperCase( suffix.charAt( 1 ) ) )
			return suffix;

		return Character.toLowerCase( suffix.charAt( 0 ) ) + suffix.substring( 1 );
	}
}
