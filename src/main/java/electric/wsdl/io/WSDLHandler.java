package electric.wsdl.io;

import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.wsdl.WSDL;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This http handler generates the wsdl for a service and returns it
 * to the client in an xml document.
 */

public final class WSDLHandler implements IServletHandler, IHTTPConstants
{
	/**
	 * Cached Class object for this handler, filled on first use by startup().
	 */
	static Class wsdlHandlerClass;


    public static void startup()
	{
		// The class is resolved by name once and cached, so repeated startup() calls reuse the
		// same Class object.
		Class clazz = wsdlHandlerClass != null ? wsdlHandlerClass : ( wsdlHandlerClass = classForName( "electric.wsdl.io.WSDLHandler" ));
				
		// set up the servlet handler
		ServletServer.addHandlerType( clazz );
	}

	
	public WSDLHandler( ServletServer server )
	{
	}
	

	/**
	 * Returns true only when this handler has written a response; false lets other handlers try
	 * the request.
	 */
	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException
	{				
		boolean isLocal = false;
		// Without a server root no path can be resolved, so the request is left to other handlers.
		if( server.getRoot() == null ) return false;

		// Only URIs ending in .wsdl, in any letter case, are handled here.
		if( ! request.getRequestURI().toLowerCase().endsWith( ".wsdl" ) )
		{
			return isLocal;
		}


		// see if request can be resolved to a registered service
		String serviceName = server.getPath( request.getRequestURI() );

		// drop the trailing .wsdl
		serviceName = Strings.head( serviceName, '.' );
	
		byte content[] = null;		
		Object service = null;
		
		try
		{
			service = Registry.get( serviceName );

			// if return is not a service then just return. May have
			// requested a non-existent html file
			if ( !( service instanceof IService ))
			{
				// Returning false before any response is written leaves the request free for other
				// handlers.
				return false;
			}

			// we are now committed to handling the request
			isLocal = true;		
						
			WSDL wsdl = ((IService) service).getWSDL();

			// Fetching the document before setting headers means a failure here still reaches the
			// 404 branch with nothing yet committed.
			content = wsdl.getDocument().getBytes();
			
			response.setContentType( "text/xml" );			
			response.setStatus( 200 );
		}
		
		catch( RegistryException ee )
		{
			// just return false. We haven't handled the request.
			isLocal = false;			
		}
		catch( Exception e )
		{
			e.printStackTrace();
						
			// The error text itself becomes the body of the 404 reply.
			content = ArrayUtil.toBytes( e.toString() );

			response.setContentType( "text/html" );
			response.setStatus( 404 );

			// we are now committed to handling the request
			isLocal = true;
		}


		if( isLocal )
		{
			// Headers are set only once the request is known to be handled.
			response.setHeader( "Server", "GLUE/1.2" );

			HTTPResponse.writeContent( request, response, content );
		}
		
		// After a RegistryException this is false and no content has been written.
		return isLocal;
	}


    static Class classForName( String className )
    {
        try
        { 
            return Class.forName( className );
        }
        catch( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }    
}
