/*
 * Describes an interface method with its types held as source strings, built either from
 * reflection or from parsed source, and checks it against a real Method by name and by the local
 * names of the parameter types.
 */
package electric.util.reflect;

import java.lang.reflect.Method;

/**
 * A method of a Java interface, read either from a Method or from source. Types are held as they
 * are written in source, e.g. "String[]".
 */
public class JavaMethod
{
	public String name;
	public String[] parameters;
	public String[] parameterNames;
	public String resultType;
	public String[] exceptions;
	public JavaComment comment;

	/**
	 * Parameter names and the comment are not known from a Method, so they stay null.
	 */
	public JavaMethod( Method method )
	{
		name = method.getName();
		parameters = getJavaNames( method.getParameterTypes() );
		resultType = Reflect.getJavaName( method.getReturnType() );
		exceptions = getJavaNames( method.getExceptionTypes() );
	}

	public JavaMethod( String name, String[] parameters, String[] parameterNames, String resultType, String[] exceptions, JavaComment comment )
	{
		this.name = name;
		this.parameters = parameters;
		this.parameterNames = parameterNames;
		this.resultType = resultType;
		this.exceptions = exceptions;
		this.comment = comment;
	}

	/**
	 * Same name and parameter types. Types are compared by their local names, because source may
	 * give "Vector" where the Method gives "java.util.Vector".
	 */
	public boolean matches( Method method )
	{
		// Names are compared exactly, case included, before any type is looked at.
		if ( !name.equals( method.getName() ) )
			return false;

		Class[] types = method.getParameterTypes();
		// The result type and the exceptions are not compared, so methods that differ only in
		// these still match.
		if ( types.length != parameters.length )
			return false;

		for ( int i=0; i<types.length; i++ )
			if ( !getLocalName( parameters[ i ] ).equals( getLocalName( Reflect.getJavaName( types[ i ] ) ) ) )
				return false;

		return true;
	}

	private static String[] getJavaNames( Class[] types )
	{
		String[] names = new String[ types.length ];
		for ( int i=0; i<types.length; i++ )
			names[ i ] = Reflect.getJavaName( types[ i ] );
		return names;
	}

	/**
	 * "java.util.Map$Entry[]" and "Map.Entry[]" both give "Entry[]".
	 */
	private static String getLocalName( String type )
	{
		// With neither '.' nor '$' the index is -1 and the whole name is kept, so "int" stays
		// "int". Array brackets follow the last separator, so they survive.
		int index = Math.max( type.lastIndexOf( '.' ), type.lastIndexOf( '$' ) );
		return type.substring( index + 1 );
	}
}
