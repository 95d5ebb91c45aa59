/*
 * Presents a wrapped HTTP request as though it had arrived at a different path, for forwards and
 * includes within the server. The constructor stores a replacement context path, servlet path,
 * path info and query string; each path getter returns its replacement when non-null and otherwise
 * asks the wrapped request. A non-null query string is parsed once into a parameter table that
 * parameter lookups consult before, or merge with, the wrapped request's parameters. Attributes
 * added through setOverriddenAttribute shadow the wrapped request's attributes for getAttribute,
 * and all other calls pass straight through.
 */
package electric.net.servlet;

import electric.util.ArrayUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * Wraps a HttpServletRequest adjusting the path related values if a
 * relative path is supplied and handling redirection of parameters
 */

class RedirectRequest implements HttpServletRequest
{

  /**
   * The wrapped request
   */
  private HttpServletRequest request;

  /**
   * Parameters parsed from the replacement query string, by name; null when no query string was
   * given, which every parameter method treats as nothing overridden.
   */
  private Hashtable overriddenParameters;

  /**
   * Created on the first setOverriddenAttribute call and null until then.
   */
  private Hashtable overriddenAttributes;

  private String contextPath;

  private String servletPath;

  private String pathInfo;

  private String queryString;


  
  /**
   * Construct a RedirectRequest wrapping the supplied request; null path
   * values fall back to the wrapped request
   */

  protected RedirectRequest(HttpServletRequest request, String contextPath, String servletPath, String pathInfo, String queryString)
  {
    this.request = request;
    this.contextPath = contextPath;
    this.servletPath = servletPath;
    this.pathInfo = pathInfo;
    this.queryString = queryString;

    if ( queryString != null )
    { // set overridden parameters
      // HttpUtils.parseQueryString decodes the string into a table of name to String array, so
      // "a=1&a=2&b=3" gives a to {"1","2"} and b to {"3"}.
      overriddenParameters = HttpUtils.parseQueryString( queryString ); 
    }
  }

  public Enumeration getParameterNames()
  {
    if ( overriddenParameters == null )
      return request.getParameterNames();

    // Cloned so that adding the wrapped request's names never alters the stored overrides; only
    // keys are returned, so the empty-string values are placeholders and a name in both sets
    // appears once: overrides {a, b} and original names {b, c} yield a, b and c in Hashtable
    // order.
    Hashtable parameters = (Hashtable)overriddenParameters.clone();
    Enumeration en = request.getParameterNames();

    while ( en.hasMoreElements() )
    {
      String name = (String)en.nextElement();
      parameters.put( name, "" );
    }

    return parameters.keys();
  }

  public String getParameter( String name )
  {
    // An overridden name hides the wrapped request's value entirely; for an array value the first
    // element is returned, so query "a=1&a=2" yields "1".
    if ( overriddenParameters != null && overriddenParameters.containsKey( name ) )
    {
      Object value = overriddenParameters.get( name );
      if ( value instanceof String )
        return (String)value;
      else
        return ((String[])value)[0];
    }
    else
    {
      return request.getParameter( name );
    }    
  }    

  public String[] getParameterValues( String name )
  {
    String[] values = request.getParameterValues( name );

    // Unlike getParameter, both sources are combined here: the wrapped request's values come first
    // and the overridden ones are appended one at a time, so original b={"1"} with query "b=2"
    // gives {"1","2"}, while getParameter("b") returns "2".
    if ( overriddenParameters == null || !overriddenParameters.containsKey( name ) )
      return values;

    Object overridden = overriddenParameters.get( name );
    String[] overriddenValues = (overridden instanceof String)? new String[]{ (String)overridden } : (String[])overridden;

    // With no original values the overridden array is returned as is.
    if ( values == null )
      return overriddenValues;

    for( int i = 0; i < overriddenValues.length; i++ )
      values = (String[]) ArrayUtil.addElement( values, overriddenValues[i] );

    return values;
  }


  /**
   * Hashtable rejects null keys and values, so both arguments must be non-null.
   */
  protected void setOverriddenAttribute( String name, Object value )
  {
    if ( overriddenAttributes == null )
      overriddenAttributes = new Hashtable();

    overriddenAttributes.put( name, value );
  }

  public Object getAttribute( String name )
  {
    // containsKey is checked first so an overridden entry wins over the wrapped request.
    if ( (overriddenAttributes != null) && overriddenAttributes.containsKey( name ) )
      return overriddenAttributes.get( name );

    return request.getAttribute( name );
  }
  
  public Enumeration getAttributeNames()
  {
    // Lists only the wrapped request's names; overridden attributes are not included.
    return request.getAttributeNames();
  }


  public String getCharacterEncoding()
  {
    return request.getCharacterEncoding();
  }

  public int getContentLength()
  {
    return request.getContentLength();
  }

  public String getContentType()
  {
    return request.getContentType();
  }

  public String getProtocol()
  {
    return request.getProtocol();
  }

  public String getScheme()
  {
    return request.getScheme();
  }

  public String getServerName()
  {
    return request.getServerName();
  }

  public int getServerPort()
  {
    return request.getServerPort();
  }

  public String getRemoteAddr()
  {
    return request.getRemoteAddr();
  }

  public String getRemoteHost()
  {
    return request.getRemoteHost();
  }

  public Locale getLocale()
  {
    return request.getLocale();
  }

  public Enumeration getLocales()
  {
    return request.getLocales();
  }

  public boolean isSecure()
  {
    return request.isSecure();
  }


  public ServletInputStream getInputStream() throws IOException
  {
    return request.getInputStream();
  }

  public BufferedReader getReader() throws IOException
  {
    return request.getReader();
  }

  public RequestDispatcher getRequestDispatcher( String path )
  {
    return request.getRequestDispatcher( path );
  }
  
  public String getRealPath( String path )
  {
    return request.getRealPath( path );
  }

  public void setAttribute( String name, Object value )
  {
  }


  public void removeAttribute( String name )
  {
  }


  //----------------------

  public String getRequestURI()
  {
    // A non-null context path means the request was redirected, so the URI is rebuilt from the
    // replacement parts without any query string: "/ctx", "/svc" and "/extra" give
    // "/ctx/svc/extra", and a null path info adds nothing.
    if ( contextPath != null )
    {
      StringBuffer sb = new StringBuffer();
      sb.append( contextPath );
      sb.append( servletPath );
      sb.append( (pathInfo != null)? pathInfo : "" );
      return sb.toString();
    }

    return request.getRequestURI();
  }

  public String getAuthType()
  {
    return request.getAuthType();
  }

  public Cookie[] getCookies()
  {
    return request.getCookies();
  }

  public long getDateHeader( String name )
  {
    return request.getDateHeader( name );
  }

  public String getHeader( String name )
  {
    return request.getHeader( name );
  }

  public Enumeration getHeaders( String name )
  {
    return request.getHeaders( name );
  }

  public Enumeration getHeaderNames()
  {
    return request.getHeaderNames();
  }

  public int getIntHeader( String name )
  {
    return request.getIntHeader( name );
  }

  public String getMethod()
  {
    return request.getMethod();
  }

  public String getPathInfo()
  {
    // Only null falls back to the wrapped request; an empty-string replacement is returned as is,
    // and the same holds for the context path, query string and servlet path getters.
    return ((pathInfo == null))? request.getPathInfo() : pathInfo;
  }

  public String getPathTranslated()
  {
    return request.getPathTranslated();
  }

  public String getContextPath()
  {
    return contextPath == null? request.getContextPath() : contextPath;
  }

  public String getQueryString()
  {
    return queryString == null? request.getQueryString() : queryString;
  }

  public String getRemoteUser()
  {
    return request.getRemoteUser();
  }

  public boolean isUserInRole( String role )
  {
    return request.isUserInRole( role );
  }

  public Principal getUserPrincipal()
  {
    return request.getUserPrincipal();
  }

  public String getRequestedSessionId()
  {
    return request.getRequestedSessionId();
  }

  public String getServletPath()
  {
    return servletPath == null? request.getServletPath() : servletPath;
  }

  public HttpSession getSession( boolean create )
  {
    return request.getSession( create );
  }

  public HttpSession getSession()
  {
    return request.getSession();
  }

  public boolean isRequestedSessionIdValid()
  {
    return request.isRequestedSessionIdValid();
  }

  public boolean isRequestedSessionIdFromCookie()
  {
    return request.isRequestedSessionIdFromCookie();
  }

  public boolean isRequestedSessionIdFromURL()
  {
    return request.isRequestedSessionIdFromURL();
  }

  public boolean isRequestedSessionIdFromUrl()
  {
    return request.isRequestedSessionIdFromUrl();
  }

}
