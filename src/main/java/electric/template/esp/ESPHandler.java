/*
 * Answers requests for .esp paths that exist as files under the servlet context and returns false
 * for anything else, so other handlers can try. The request's parameters are copied into a table
 * and handed to the file's template, which comes from one Templates instance held by the handler.
 * The template renders into memory, and the result is sent with status 200. An IOException from
 * rendering becomes a 500 response that carries its message, while a RedirectException is passed
 * on.
 */
package electric.template.esp;

import electric.net.http.HTTPResponse;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.template.Template;
import electric.template.Templates;
import electric.util.RedirectException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves *.esp pages: the page's template gets the request's parameters and its output is
 * written back as HTML. A RedirectException from a tag makes ServletServer redirect.
 */
public final class ESPHandler implements IServletHandler
{
	private Templates templates = new Templates();

	/**
	 * Registers the handler class with ServletServer.
	 */
	public static void startup()
	{
		ServletServer.addHandlerType( ESPHandler.class );
	}

	public ESPHandler( ServletServer server )
	{
	}

	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response )
		throws IOException, RedirectException
	{
		String path = request.getPathInfo();
		// The suffix test ignores case, so /a/Page.ESP also matches.
		if ( path == null || !path.toLowerCase().endsWith( ".esp" ) )
			return false;

		// pages that are not on disk are left to the other handlers
		String file = server.getServletConfig().getServletContext().getRealPath( path );
		if ( file == null || !new File( file ).isFile() )
			return false;

		Hashtable parameters = new Hashtable();
		// Only one value per name is kept, because getParameter returns the first value of a
		// repeated parameter.
		for ( Enumeration names = request.getParameterNames(); names.hasMoreElements(); )
		{
			String name = (String) names.nextElement();
			parameters.put( name, request.getParameter( name ) );
		}

		// the page is rendered in full before anything is sent, so a redirect can still replace it
		// and a failing tag can be answered with an error that carries its message
		StringWriter writer = new StringWriter();
		try
		{
			Template template = templates.getTemplate( file );
			template.setParameters( parameters );
			template.process( writer );
		}
		catch ( RedirectException e )
		{
			// Caught first so that a redirect is never turned into an error response.
			throw e;
		}
		catch ( IOException e )
		{
			response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage() );
			// The request still counts as handled even though the page failed.
			return true;
		}

		response.setStatus( HttpServletResponse.SC_OK );
		response.setContentType( "text/html" );
		HTTPResponse.writeContent( request, response, writer.toString().getBytes() );

		return true;
	}
}
