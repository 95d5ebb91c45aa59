/*
 * Runs another servlet of the same configuration for a forward or an include by wrapping the
 * caller's request so it reports the target path. Both operations build the wrapper with
 * prepareServletRequest, hand it to config.service, and pass any failure through checkException so
 * callers see only runtime, servlet or I/O exceptions.
 */
package electric.net.servlet;

import electric.util.Strings;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to handle forwards or includes with a servlet    
 */
public class ServletRequestDispatcher implements RequestDispatcher
{

  private Config config;
  private String path;


  public ServletRequestDispatcher( Config config, String path )
  {
    this.config = config;
    this.path = path;
  }


  /*****************************************************************************
   * Forwards a servlet request to another resource (servlet, JSP file, or 
   * HTML file) on the server. 
   * <p>
   * This method allows one servlet to do preliminary processing of a request 
   * and another resource to generate the reponse.
   *
   * @param request            servlet request object
   * @param response           servlet response object
   *  
   * @throws IOException       
   * @throws ServletException  
   */
  public void forward( ServletRequest request, ServletResponse response )
      throws IOException, ServletException
  {
    // A forward replaces the whole response, which is possible only while nothing has been sent;
    // reset then discards buffered output and headers.
    if ( response.isCommitted() )
    {
      throw new IllegalStateException( "cannot forward, the response has already been committed" );
    }

    response.reset();

    try
    {
      config.service( prepareServletRequest((HttpServletRequest)request, path, false), response );
    }
    catch ( Exception e )
    {
      checkException( e );
    }

    // Reached only when service returned without throwing.
    response.flushBuffer();
  }


  /*****************************************************************************
   * Includes the content of a resource (servlet, JSP page, or HTML file) in 
   * the response.
   * <p>
   * In essence, this method enables programmatic server-side includes.
   *
   * @param request            servlet request object
   * @param response           servlet response object
   *  
   * @throws IOException       
   * @throws ServletException  
   */
  public void include( ServletRequest request, ServletResponse response )
      throws IOException, ServletException
  {
    try
    {
      // Unlike forward, an include neither checks, resets nor flushes the response.
      RedirectResponse redirectResponse = new RedirectResponse( (HttpServletResponse) response );
      HttpServletRequest redirectRequest = prepareServletRequest( (HttpServletRequest)request, path, true );
      config.service( redirectRequest, redirectResponse );
    }
    catch ( Exception e )
    {
      checkException( e );
    }
  }
 


  protected HttpServletRequest prepareServletRequest( HttpServletRequest request, String path, boolean include )
  {
    HttpServletRequest redirectRequest = null;

    if ( path != null )
    {
      // The servlet path and path info come from the path without its query. As for a request,
      // the root context "/" adds nothing to the offset, and a path that ends within the servlet
      // path has an empty path info.
      String contextPath = config.getContext().getPath();
      String servletPath = config.getServletPath( Strings.head( path, '?' ) );
      // Example: context "/ctx", path "/ctx/svc/extra?x=1" and a servlet path of "/svc" give loc
      // 8, path info "/extra" and query string "x=1".
      int loc = (contextPath.equals( "/" ) ? 0 : contextPath.length()) + servletPath.length();
      // When loc passes the end of the query-less path, substring would throw, so an empty path
      // info is used instead.
      String pathInfo = (loc > Strings.head( path, '?' ).length()) ? "" : Strings.head( path, '?' ).substring( loc );
      String queryString = null;

      int i = path.indexOf( "?" );

      // A '?' at index 0 is not taken as a query separator, leaving the query string null.
      if ( i > 0 )
        queryString = path.substring( i + 1 );
  
      if ( include == false )
      {
        redirectRequest = new RedirectRequest(request, contextPath, servletPath, pathInfo, queryString);
      }
      else
      {
        redirectRequest = new IncludeRedirectRequest(request, contextPath, servletPath, pathInfo, queryString);
      }
    }
    else
    { // this is the easy case, the path isn't given
      // With every replacement null, each getter defers to the original request and no parameters
      // are overridden.
      redirectRequest = new RedirectRequest(request, null, null, null, null);
    }

    return redirectRequest;
  }


  private void checkException( Exception e )
    throws IOException, ServletException
  {
    // Runtime, servlet and I/O exceptions are rethrown unchanged; any other exception is wrapped
    // in a ServletException that keeps it as the cause.
    if ( e instanceof RuntimeException )
    { // just rethrow runtime exceptions
      throw (RuntimeException)e;
    }

    if ( e instanceof ServletException )
    { // just rethrow servlet exceptions
      throw (ServletException)e;
    }

    if ( e instanceof IOException )
    { // just rethrow io exceptions
      throw (IOException)e;
    }
    
    throw new ServletException( e.toString(), e );
  }



}
