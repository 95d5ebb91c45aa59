package electric.wsdl.io;

import electric.net.http.HTTPRequest;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.IService;
import electric.util.Context;
import electric.util.io.Streams;
import electric.util.Strings;
import electric.util.XURL;
import electric.wsdl.WSDL;
import electric.xml.ParseException;
import electric.xml.io.schema.SchemaException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Loads WSDLs by location and generates them for Java methods.
 */

public final class WSDLLoader
{
	// cache of wsdls accessed by path
	static final Hashtable pathToWSDL = new Hashtable();


	/**
	 * Returns a WSDL representation of a web service residing at some location.
	 * The WSDL might be obtained from a local registered service or from a remote WSDL document.
	 */	 
	public static synchronized WSDL getWSDL( String location ) throws RegistryException, ClassNotFoundException, ParseException, IOException
	{
		// Each call without a context gets a fresh one; the cache below is still keyed by location
		// alone.
		return getWSDL( location, new Context() );
	}			
	
		
	/**
	 * Returns a WSDL representation of a web service residing at some location.
	 * The WSDL might be obtained from a local registered service or from a remote WSDL document.
	 */	 
	public static synchronized WSDL getWSDL( String location, Context context ) throws RegistryException, ClassNotFoundException, ParseException, IOException
	{
		// first see if we've already been here
		WSDL wsdl = (WSDL) pathToWSDL.get( location );
		// Results are cached per location string, so two spellings of one URL are fetched and
		// stored separately.
		if ( wsdl == null )
		{
			XURL xurl = new XURL( location );
			
			// see if this goes to a local server
			IServer server = Servers.getServerForPath( xurl );
			// A location that no local server claims is treated as a remote WSDL document.
			if ( server == null )
			{
				// remote WSDL
				wsdl = new WSDL( location, context );
			}
			else
			{						
				// now see if we are talking to a registered end point
				String endpoint = server.getPath( Strings.head( xurl.getFile(), '.' ) );
				   
				// The file part before the first dot, such as "calc" from "calc.wsdl", names the
				// registered endpoint; a non-service result fails this cast.
				IService service = (IService) Registry.get( endpoint );
				wsdl = service.getWSDL();
			}			
			
			// Entries are never removed, so a cached WSDL is returned for the life of the process.
			pathToWSDL.put( location, wsdl );
		}		
		
		return wsdl;
	}	
	

	/**
	 * Returns a WSDL representation of methods on a local class.
	 */	 
	public static WSDL getWSDL( String name, Method methods[], String location, XURL xurl, String encoding, Context context ) throws SchemaException
	{
		return new WSDL( name, methods, location, xurl, encoding, context );
	}
	

	/**
	 * Reads a resource from a local file or over http(s)
	 */
	public static byte[] loadResource( String fullPath, Context context ) throws IOException
	{
		byte content[] = null;

		// The prefix test is case sensitive, so "HTTP:" is read as a local file path.
		if ( fullPath.startsWith( "http:" ) || fullPath.startsWith( "https:" ) )
		{
			try
			{
				content = HTTPRequest.get( fullPath, context );			
			}
			catch( IOException e )
			{		
				// The original IOException is replaced, so only this message reaches the caller.
				String message = "unable to read WSDL file "+ fullPath + ". ";

				// add explanation if WSDL file missing .wsdl extension				
				if ( !fullPath.regionMatches( true, fullPath.length() - 5, ".wsdl", 0, 5 ) )
				{
					message += "check if the WSDL file has .wsdl extension";
				}
				
				throw new IOException( message );
			}
		}
		else
		{
			// Any other path, including file: URLs, is opened as a local file.
			File file = new File( fullPath );
	
			content = Streams.readFully( file);
		}
		
		return content;
	}		
}
