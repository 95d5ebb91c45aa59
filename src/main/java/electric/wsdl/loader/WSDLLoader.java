package electric.wsdl.loader;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.IService;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.thread.Lock;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.ParseException;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
* I am a convenience class for loading WSDL documents from a path. If a server in this JVM handles
* the path, I return the WSDL of the matching registered service instead of reading it.
* 
* I cache the WSDL I load, keyed by path.
*/

public final class WSDLLoader
{
	/**
	 * Keyed by the path string exactly as passed in. All access goes through the synchronized
	 * accessors below.
	 */
	private static Hashtable pathToWSDL = new Hashtable();
	
	public static WSDL getWSDL( String path ) throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
	{
		return getWSDL( path, new Context(), null );
	}
	
	public static WSDL getWSDL( String path, Context context, Class[] referenceClasses ) throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
	{
		// A hit returns without taking the lock. Two spellings of the same location are cached as
		// separate entries.
		WSDL wsdl = getFromCache( path );

		if ( wsdl != null )
			return wsdl;
		
		// The lock is obtained for this path. The finally block releases it even when loading
		// throws.
		Lock lock = Lock.obtain( path );

		try
		{
			XURL xurl = new XURL( path );
			IServer server = Servers.getServerForPath( xurl );
			
			// If no server in this JVM handles the path, the document is read and parsed from the
			// path. Otherwise the service registered under the file name before its '.' supplies
			// its own WSDL.
			if ( server == null )
				wsdl = new WSDL( path, context, referenceClasses );
			else
				wsdl = ((IService)Registry.get( Servers.getLocalPath( new XURL( xurl.getProtocol(), xurl.getHost(), xurl.getPort(), Strings.head( xurl.getFile(), '.' ), null ) ) ) ).getWSDL();
			
			// Only successful loads reach this, so a failure caches nothing.
			addToCache( path, wsdl );
			
			return wsdl;
		}
		finally
		{
			lock.release();
		}
	}

	/**
	* generates WSDL based from the passed methods
	*/

	public static WSDL getWSDL( String name, String targetNamespace, XURL[] endpoints, String description, Context context, Method[] methods ) throws WSDLException, SchemaException
	{
		return new WSDL( name, targetNamespace, endpoints, description, context, methods );
	}

	/**
	* generates WSDL based from the passed classes
	*/

	public static WSDL getWSDL( String name, String targetNamespace, XURL[] endpoints, String description, Context context, Class serviceClass, Class[] interfaces ) throws WSDLException, SchemaException
	{
		return new WSDL( name, targetNamespace, endpoints, description, context, serviceClass, interfaces );
	}

	public synchronized static void clearCache()
	{
		// The table is replaced, so later reads see only entries added after this call.
		pathToWSDL = new Hashtable();
	}

	public synchronized static WSDL getFromCache( String path )
	{
		return (WSDL)pathToWSDL.get( path );
	}
	
	public synchronized static void addToCache( String path, WSDL wsdl )
	{
		pathToWSDL.put( path, wsdl );
	}
}
