/*
 * Wraps an HttpServletRequest for an included target: the given paths go to RedirectRequest, and
 * the javax.servlet.include attributes are set through setOverriddenAttribute from those paths or,
 * when one is null, from the wrapped request.
 */
package electric.net.servlet;

import javax.servlet.http.HttpServletRequest;

/**
* Request wrapped used when re-directing includes. This requet wrapped simply
* sets the various javax.servlet.incldue attributes...
*/
class IncludeRedirectRequest extends RedirectRequest
{
	//-- various attributes set by reuqest dispatcher when targeting an included source
	private static final String REQUEST_URI = "javax.servlet.include.request_uri";
	private static final String CONTEXT_PATH = "javax.servlet.include.context_path";
	private static final String SERVLET_PATH = "javax.servlet.include.servlet_path";
	private static final String PATH_INFO = "javax.servlet.include.path_info";
	private static final String QUERY_STRING = "javax.servlet.include.query_string";

	protected IncludeRedirectRequest( HttpServletRequest request, String contextPath, String servletPath, String pathInfo, String queryString )
	{
		super( request, contextPath, servletPath, pathInfo, queryString );

		// The request URI always comes from the wrapped request; no argument overrides it.
		setOverriddenAttribute( REQUEST_URI, request.getRequestURI() );
		// Each null argument falls back to the wrapped request's value, e.g. a null contextPath
		// uses request.getContextPath().
		setOverriddenAttribute( CONTEXT_PATH, contextPath == null? request.getContextPath() : contextPath );
		setOverriddenAttribute( SERVLET_PATH, servletPath == null? request.getServletPath() : servletPath );
		setOverriddenAttribute( PATH_INFO, pathInfo == null? request.getPathInfo() : pathInfo );

		// When both query strings are null, the query string attribute is not set at all.
		if ( queryString != null || request.getQueryString() != null )
			setOverriddenAttribute( QUERY_STRING, queryString == null? request.getQueryString() : queryString );
	}
}
