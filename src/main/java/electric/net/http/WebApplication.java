package electric.net.http;

import electric.net.servlet.Config;
import electric.net.servlet.Context;
import electric.security.HasRole;
import electric.security.Realms;
import electric.util.ArrayUtil;
import electric.util.XURL;
import electric.xml.Child;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.XPath;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;

/**
 * The WebApplication class provides a simple way to run Web applications
 * described by a WEB-INF/web.xml deployment descriptor.
 * <p>The following example illustrates how to use the class:
 * <pre>
 * import electric.net.http.WebApplication;
 * ...
 * WebApplication app = new WebApplication("c:/apps/myWebApp");          // create Web application at specific document base
 * WebServer     server = app.startup("http://localhost:8080");          // start running on port 8080 at localhost
 * </pre>
 */
public final class WebApplication
{

private String docBase;
private Document document;

/**
 * Constructs a WebApplication instance at the specified document base.
 * This directory must contain a sub-directory called WEB-INF and that directory
 * must contain a Web application deployment descriptor called web.xml.
 * @param docBase - path to the Web application
 * @throws ParseException - invalid XML in web.xml file
 * @throws IOException - error reading web.xml file
 */

public WebApplication (String docBase)
	throws ParseException, IOException
{
this.docBase = docBase;
// The descriptor path uses the platform separator, so "c:/apps/myWebApp" becomes
// "c:/apps/myWebApp\WEB-INF\web.xml" on Windows. A missing file fails here with IOException,
// before any parsing starts.
String path = docBase+File.separator+"WEB-INF"+File.separator+"web.xml";
File file = new File(path);
if ( !file.exists() )
	throw new IOException(path+" not found");
document = new Document(file);
}


/**
 * Starts a web server at the specified URL and adds a context for this application.
 * If the URL provided does not specify a file then the application will take root at
 * the '/' context, otherwise the application will be hosted at the file specified
 * in the URL.
 * @param url - a URL to host the Web Application at
 * @return the WebServer instance used to host the application
 * @throws IOException - if an I/O error occurs
 * @throws ServletException - if application throws an exception at startup
 */

public WebServer startup (String url)
	throws ServletException, IOException
{
WebServer webServer = WebServer.startWebServer(url);
XURL xurl = new XURL(url);
HTTPContext context = getContext();
webServer.addContext( xurl.getFile() == null || xurl.getFile().length() == 1 ? "/" : xurl.getFile(), context );
return webServer;
}


/**
 * Returns the HTTPContext object created by parsing this web applications web.xml file.
 * @return The HTTPContext
 */

public HTTPContext getContext()
{
// The descriptor is parsed once in the constructor, but each call builds a new HTTPContext from
// it.
HTTPContext context = new HTTPContext(docBase);
Parent root = document.getRoot();

// set mime types
Elements mimeTypes = root.getElements("mime-mapping");
while ( mimeTypes.hasMoreElements() )
	{
	Element element = (Element)mimeTypes.next();
	// Both child elements are required. The code treats a null from getTextString as a missing
	// element, so an absent one fails with NullPointerException at trim.
	context.addMimeType( element.getTextString("extension").trim(), element.getTextString("mime-type").trim() );
	}

// add welcome files to context
Elements welcomeFileLists = root.getElements("welcome-file-list");
while ( welcomeFileLists.hasMoreElements() )
	{
	Element element = (Element)welcomeFileLists.next();
	context.addWelcomeFile( element.getTextString("welcome-file").trim() );
	}

// add error pages to context
Elements errorPages = root.getElements("error-page");
while ( errorPages.hasMoreElements() )
	{
	Element element = (Element)errorPages.next();
	// The location is required, while exception-type and error-code are each optional. When both
	// are present, the page is registered for both.
	String location = element.getTextString("location").trim();
	String exceptionType = element.getTextString("exception-type");
	if ( exceptionType != null )
		context.addErrorPage( exceptionType.trim(), location );
	String errorCode = element.getTextString("error-code");
	if ( errorCode != null )
		context.addErrorPage( Integer.parseInt( errorCode.trim() ), location );
	}

// add context params
Elements contextParams = root.getElements("context-param");
while ( contextParams.hasMoreElements() )
	{
	Element element = (Element)contextParams.next();
	context.addInitParameter( element.getTextString("param-name").trim(), element.getTextString("param-value").trim() );
	}

// add config parameters
Elements servlets = root.getElements("servlet");
while ( servlets.hasMoreElements() )
	{
	Element servlet = (Element)servlets.next();

	// get servlet name
	String servletName = servlet.getTextString("servlet-name").trim();
	// get servlet class
	String className = servlet.getTextString("servlet-class");
	// A servlet without a class is reported and skipped. A servlet without a mapping, handled
	// below, aborts the parse instead.
	if ( className == null )
		{
		System.out.println( "servlet-name "+servletName+" does not have a servlet-class" );
		System.out.println( "skipping..." );
		continue;
		}
	className = className.trim();

	Config config = new Config( servletName, className );

	// add load-on-startup
	String loadOnStartup = servlet.getTextString("load-on-startup");
	if ( loadOnStartup != null )
		config.setLoadOnStartup( Integer.parseInt(loadOnStartup.trim()) );

	// add servlet pattern
	Child child = root.getElement( new XPath( "servlet-mapping/servlet-name[text='"+servletName+"']") );
	if ( child == null )
		throw new RuntimeException( "missing servlet mapping for the servlet with name - "+servletName );

	String pattern = ((Element)child.getParent()).getTextString("url-pattern").trim();
	config.setPattern(pattern);

	// add init params
	Elements initParams = servlet.getElements("init-param");
	while ( initParams.hasMoreElements() )
		{
		Element element = (Element)initParams.next();
		config.addInitParameter( element.getTextString("param-name").trim(), element.getTextString("param-value").trim() );
		}

	// add config to context
	context.addConfig( pattern, config );
	}

// add guards
Elements securityConstraints = root.getElements("security-constraint");
while ( securityConstraints.hasMoreElements() )
	{
	Element securityConstraint = (Element)securityConstraints.next();

	// get roles
	String[] roles = new String[0];

	Parent authConstraint = securityConstraint.getElement("auth-constraint");
	if ( authConstraint != null )
		{
		Elements roleNames = authConstraint.getElements("role-name");
		while ( roleNames.hasMoreElements() )
			{
			Element roleName = (Element)roleNames.next();
			roles = (String[])ArrayUtil.addElement( roles, roleName.getTextString().trim() );
			}
		}

	// get transport-guarantee
	securityConstraint.getTextString( new XPath("user-data-constraint/transport-guarantee") );

	Elements webResourceCollections = securityConstraint.getElements("web-resource-collection");
	while ( webResourceCollections.hasMoreElements() )
		{
		Element webResourceCollection = (Element)webResourceCollections.next();

		// get web-resource-name
		webResourceCollection.getTextString( "web-resource-name" );

		// get all url-patterns for each web-resource
		Elements urlPatterns = webResourceCollection.getElements("url-pattern");
		while ( urlPatterns.hasMoreElements() )
			{
			Element urlPattern = (Element)urlPatterns.next();
			// Every url-pattern in every collection of this constraint gets its own HasRole guard
			// over the same roles.
			context.addGuard( urlPattern.getTextString().trim(), new HasRole(roles) );
			}
		}
	}

// add login-config
Element loginConfig = root.getElement("login-config");
if ( loginConfig != null )
	{
	// get auth-method
	context.setAuthMethod( loginConfig.getTextString("auth-method") );

	// set realm-name
	String realmName = loginConfig.getTextString("realm-name");
	if ( realmName != null )
		context.setRealm( Realms.getRealm(realmName.trim()) );

	// get form-login-config
	loginConfig.getElement("form-login-config");
	}

// walk security roles
Elements securityRoles = root.getElements("security-role");
while ( securityRoles.hasMoreElements() )
	{
	securityRoles.next();
	}

return context;
}

}
