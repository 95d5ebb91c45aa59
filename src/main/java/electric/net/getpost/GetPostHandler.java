package electric.net.getpost;

import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.reference.IReference;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.RedirectException;
import electric.util.Strings;
import electric.util.Value;
import electric.util.http.HTTPUtil;
import electric.wsdl.WSDL;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* <p>generic URLEncoded GET/POST service request implementation.
*/
public final class GetPostHandler implements IServletHandler, IHTTPConstants
{
	private static final String [] NO_ARGS = new String [0];

	private ServletContext context;
	
	

	/**
	* registers this handler type and the getpost WSDL factory
	*/
	public static void startup()
	{
		ServletServer.addHandlerType( GetPostHandler.class );
		WSDL.addFactory( "getpost", new HTTPWSDLFactory() );
	}


	/**
	* invoked by ServletServer to construct us
	*/
	public GetPostHandler( ServletServer server )
	{
		context = server.getServletConfig().getServletContext();
	}



	/**
	* attempt a getpost service request
	*/
	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		String	path	= server.getPath( request.getPathInfo() );
		
		// An empty path or "/" names no service and procedure, so the request is left to other
		// handlers.
		if ( path.length() <= 1 )
			return false;

		int lastSlash = path.lastIndexOf('/');
		if ( lastSlash == -1 )
			return false;

		// Splits at the last slash, e.g. "/a/calc/add" gives service "/a/calc" and procedure
		// "add".
		String procedure  = path.substring( lastSlash + 1 );
		String service	  = path.substring(0, lastSlash);
		Object target	  = null;
		
		try
		{
			target = Registry.get( service );
		}
		catch ( RegistryException e )
		{
			// An unknown service is not an error here; returning false lets another handler try.
			return false;
		}
		
		
		if ( target instanceof IService == false )
		{
			return false;
		}
		

		Object returnValue = null;
		try
		{
			returnValue = invoke( ((IService) target).getReference(), procedure, request ).getObject();
		}
		catch ( RedirectException e ) 
		{			    
			// Rethrown so the redirect is not caught below and sent back as a result value.
			throw e;
		}
		catch ( Throwable e ) 
		{
			// Any other failure, including Errors, is serialized to the client as the result,
			// still with status 200.
			returnValue = e;
		}  
		

		byte [] buffer  = ArrayUtil.toBytes( returnValue );
		response.setContentType( "application/octet-stream" );
		response.setStatus( HttpServletResponse.SC_OK );
		response.setHeader( "Server", SERVER_TYPE );
		HTTPResponse.writeContent( request, response, buffer );
		
		return true;
	}


	/**
	* invokes the method on the reference, using the request parameters as arguments
	*/
	private Value invoke( IReference reference, String method, HttpServletRequest request ) throws Throwable
	{
		byte [] posted = null;
		// A length of -1 means unknown, and then no body is read. A known body is read even when
		// it is later ignored.
		if ( request.getContentLength() != -1 )
		{
			posted = readPosted( request.getInputStream(), request.getContentLength() );
		}


		boolean post = request.getMethod().equalsIgnoreCase( "post" ) && posted != null;
		// Without a query string, only a POST's form content supplies arguments.
		if ( request.getQueryString() == null && !post )
		{
			return reference.invoke( method, NO_ARGS, new Context() );
		}
		
		String [][] values = HTTPUtil.getParameters( request.getQueryString() != null ? request.getQueryString() : new String(posted) );	
		if ( post )
		{
			// Posted values replace query values of the same name; with no query string they are
			// the arguments. The body is decoded with the platform default charset.
			Strings.substitute( values, HTTPUtil.getParameters( new String(posted) ) );
		}
		
		// Only values are passed, in query order; parameter names are dropped.
		String [] args = new String[ values.length ];
		for ( int i=0; i<args.length; i++ )
		{
			args[i] = values[i][1];
		}
		
		return reference.invoke( method, args, new Context() );
	}


	/**
	* reads the given number of bytes, growing the buffer only as data arrives
	*/
	private static byte [] readPosted( InputStream input, int length ) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte [] chunk = new byte[ 4096 ];
		int remaining = length;
		// A length of 0 returns an empty array. The buffer grows only as bytes arrive, so a large
		// declared length allocates nothing up front.
		while ( remaining > 0 )
		{
			int read = input.read( chunk, 0, Math.min( chunk.length, remaining ) );
			// A stream ending early fails instead of returning a short body.
			if ( read == -1 )
				throw new EOFException( "unexpected end of request content" );

			out.write( chunk, 0, read );
			remaining -= read;
		}

		return out.toByteArray();
	}
}
