/*
 * Serves a registered service's WSDL over HTTP when the request's path info ends in ".wsdl",
 * ignoring case. startup registers the handler class with ServletServer. service returns false so
 * other handlers can try when there is no root, no path info, the wrong suffix, a registry miss or
 * a value that is not an IService. Otherwise it writes the document as text/xml with status 200,
 * or any other exception's text as text/html with status 404, and returns true.
 */
package electric.wsdl.handler;

import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.log.Log;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WSDLHandler handles requests for WSDL.
 */

public final class WSDLHandler implements IServletHandler, IHTTPConstants
{
	public static void startup()
	{
		ServletServer.addHandlerType( WSDLHandler.class );
	}

	// constructor
	public WSDLHandler( ServletServer server )
	{
	}

	// service a request
	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		if ( server.getRoot() == null )
			return false;

		if ( request.getPathInfo() == null )
			return false;
		
		// so far so good; now, only handle wsdl requests
		String path = request.getPathInfo().toLowerCase();

		// The suffix test uses the lowercased copy, so "Stock.WSDL" matches, but the registry
		// lookup below uses the path info in its original case.
		if ( !path.endsWith( ".wsdl" ) ) 
			return false;

		path = server.getPath( request.getPathInfo() );

		IService service;
		byte[] content;

		if ( Log.isLogging( HTTP_EVENT ) )
			Log.log( HTTP_EVENT, "request from "+ request.getRemoteHost() +"\n"+ request +"\n" );

		try
		{
			// remove .wsdl
			path = Strings.head( path, '.' );
			// Strings.head cuts the path at '.' to form the registry key.
			Object value = Registry.get( path );
			if ( !(value instanceof IService) )
				return false;
			service = (IService)value;
		
			// deliver wsdl
			content = service.getWSDL().getDocument().getBytes();
			response.setContentType( "text/xml" );
			response.setStatus( HttpServletResponse.SC_OK );
		}
		catch ( RegistryException e )
		{
			// no such service; not our responsibility
			return false;
		}
		catch ( Exception e )
		{
			// Failures other than registry lookups still count as handled, so the caller receives
			// the exception text with a 404 rather than falling through to another handler.
			content = ArrayUtil.toBytes( e.toString() ); 
			response.setContentType( "text/html" );
			response.setStatus( HttpServletResponse.SC_NOT_FOUND );
		}

		response.setHeader( "Server", SERVER_TYPE );
		HTTPResponse.writeContent( request, response, content );

		return true;
	}
}
