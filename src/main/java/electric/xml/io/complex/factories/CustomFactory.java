package electric.xml.io.complex.factories;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.IFactory;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * used when mapping complex type tells us exactly how to create an instance.
 * we are given a class name, method and argument names. the argument names
 * map to sub element names.
 */

public class CustomFactory implements IFactory {
    private String factoryString;
    private String factoryClassName;
    private String factoryMethodName;
    private String[] factoryArgumentNames;
    private boolean isConstructor;
    
    private Method factoryStaticMethod;
    private Constructor factoryConstructor;
    
    
    /**
     * Parses "com.xyz.Factory.create( a, b )" into class "com.xyz.Factory", method "create" and
     * argument names {"a", "b"}. A string without both parentheses, or without a dot before "(",
     * is rejected.
     */
    public CustomFactory( ComplexType complexType, String factoryString ) throws SchemaException {
	//factoryString is in the form:   com.xyz.Factory.create( argName1, argName2, ... )
	this.factoryString = factoryString;
	
	int first = factoryString.indexOf( '(' );
	int last = factoryString.indexOf( ')' );
	if( first == -1 || last == -1 ){
	    throw new SchemaException( "missing (...) in map:factory" );
	}

	//build argument list
	String args = factoryString.substring( first + 1, last ).trim();
	// Commas separate the names, each trimmed of the spaces around it, and empty tokens are
	// skipped, so "()" yields zero arguments.
	StringTokenizer tokenizer = new StringTokenizer( args, "," );
	factoryArgumentNames = new String[0];
	while( tokenizer.hasMoreTokens() ){
	    factoryArgumentNames = (String[])ArrayUtil.addElement( factoryArgumentNames, tokenizer.nextToken().trim() );	    
	}
	
	// Only dots before "(" count, so dotted text inside the argument list cannot move the split
	// between class and method.
	last = factoryString.lastIndexOf( '.', first );
	if( last == -1 ){
	    throw new SchemaException( "missing class name in map:factory" );
	}

	//class name
	factoryClassName = factoryString.substring( 0, last );

	//method name
	factoryMethodName = factoryString.substring( last+1, first );

	// "com.xyz.Factory.Factory( a )" names a constructor, because the method name matches the tail
	// of the class name.
	String shortClassName = Strings.tail( factoryClassName, '.' );
	isConstructor = shortClassName.equals( factoryMethodName );
    }

    
    public String toString(){
	return "CustomFactory( " + factoryString + " )";
    }
    

    /**
     * Resolved lazily by name and argument count only, then cached. Synchronized so concurrent
     * callers load the class once. A missing class first surfaces here, as an IOException from
     * newInstance.
     */
    private synchronized Method getFactoryStaticMethod() throws NoSuchMethodException, ClassNotFoundException {
	if( factoryStaticMethod != null ){
	    return factoryStaticMethod;
	} else {
	    Class javaClass = ClassLoaders.loadClass( factoryClassName );
	    factoryStaticMethod = Reflect.getMethod( javaClass, factoryMethodName, factoryArgumentNames.length );
	}
	return factoryStaticMethod;
    }


    private synchronized Constructor getFactoryConstructor() throws NoSuchMethodException, ClassNotFoundException {
	if( factoryConstructor != null ){
	    return factoryConstructor;
	} else {
	    Class javaClass = ClassLoaders.loadClass( factoryClassName );
	    factoryConstructor = Reflect.getConstructor( javaClass,  factoryArgumentNames.length );
	}
	return factoryConstructor;
    }

    
    public Object newInstance( IReader reader ) throws IOException {
	//the arguments for the factory are made up from the names specified in the
	//schema. 
	Object[] args = new Object[ factoryArgumentNames.length ];
	
	//get the arguments to the actual factory.
	for( int i=0; i<args.length; i++ ){
	    // An absent sub element leaves a null argument, but it is still recorded as a property,
	    // with Value.NULL.
	    String factoryArg = factoryArgumentNames[i];

	    //sub-reader
	    IReader factoryArgReader = reader.getReader( factoryArg );

	    //the argument to the method call
	    Value argValue = Value.NULL;

	    //if we have a sub-reader then read the value and extract the object
	    if( factoryArgReader != null ){
		argValue = factoryArgReader.readValue();
		args[i] = argValue.getObject();
	    }

	    //also add it to the reader as a property
	    reader.addProperty( factoryArg, argValue );
	}

	//create the new class using the factory method using the argument names
	try {
	    if( isConstructor ){
		Constructor constructor = getFactoryConstructor();
		return constructor.newInstance( args );
	    } else {
		Method method = getFactoryStaticMethod();
		// The target is null, so the named method must be static.
		return method.invoke( null, args );
	    }
	} catch( Exception exception ){
	    throw new IOException( exception.toString() );
	}
    }

}
