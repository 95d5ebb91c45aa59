package electric.xml.io.complex.factories;

import electric.util.log.Log;
import electric.xml.io.IReader;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.IFactory;

import java.io.IOException;

/**
 * This factory will create a blank java object of the complex
 * type's java class using the argumentless constructor for
 * the class.
 */

public class DefaultFactory implements IFactory {
    protected static final long EXCEPTION_EVENT         = Log.getCode( "EXCEPTION" );

    
    private ComplexType complexType;

    
    public DefaultFactory( ComplexType complexType ){
	this.complexType = complexType;
    }


    /**
     * The reader is not consulted, and the class needs an accessible no-argument constructor. A
     * missing class is rethrown without logging. Any other failure is logged first when EXCEPTION
     * logging is on.
     */
    public Object newInstance( IReader reader ) throws IOException {
	try {
	    Class javaClass = complexType.getJavaClassWithCheck();
	    return javaClass.newInstance();
	} catch( ClassNotFoundException exception ){
	    throw new IOException( exception.toString() );
	} catch( Exception exception ){
	    if( Log.isLogging( EXCEPTION_EVENT )){
		Log.log( EXCEPTION_EVENT, exception );
	    }
	    throw new IOException( "no argument constructor is missing. " + exception.toString() );
	}
    }

}
