package electric.net.soap;

import electric.reference.IReference;
import electric.registry.IRegistry;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.Servers;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

/**
 * The SOAPRegistry class implements the Registry.bind methods using a specific 
 * protocol and operation SOAP message style.
 *
 */
public abstract class SOAPRegistry implements IRegistry, IWSDLConstants
{

public boolean publish( String path, Object service )
{
return false;
}

public boolean unpublish( String path )
{
return false;
}


/**
 *
 * Returns a reference to the resource at the given path.
 *
 * @param path is the path to the resource to bind to.
 * @param classes is an array of interfaces describing the operations of the requested 
 *   resource
 * @param context is a Context object containing name value pairs to apply to this 
 *   operation.
 *
 * @exception electric.registry.RegistryException is thrown if the bind operation could 
 *   not be completed successfully.
 *
 * @see    electric.registry.IRegistry
 * @see    electric.registry.Registry
 */   
public IReference bind( String path, Class[] classes, Context context )
  throws RegistryException
{
// Only URL-style paths are handled here; a null path or one with no protocol yields null.
if ( path == null || !XURL.hasProtocol(path) )
  return null;

try {
  String endpoint = (String)context.getProperty(ENDPOINT);
  XURL endpointSpecifier = endpoint == null ? null : new XURL(endpoint);
  
  if ( endpointSpecifier == null )
  {
    // The file is cut at its first '.', so ".../urn:foo.wsdl" names the service "urn:foo".
    XURL url = new XURL( path );
    url = new XURL( url.getProtocol(), url.getHost(), url.getPort(), Strings.head(url.getFile(), '.'), null );
  
      // paths served by a local server are bound directly in its registry
    String local = getLocal(url);
    if ( local != null )
      return Registry.bindRaw( local, classes, context );

    WSDL wsdl = WSDLLoader.getWSDL( path, context, classes );
    XURL[] endpoints = wsdl.getEndpoints();

    // Endpoints match on protocol prefix, so "http" also matches an "https" endpoint.
    XURL wsdlEndpoint = getEndpoint( endpoints, url.getProtocol() );
    if ( wsdlEndpoint != null ) // if endpoint (port) references our protocol
    {
      // An endpoint in the path's own protocol is accepted only when that protocol begins with
      // this registry's protocol; otherwise the bind falls through to null.
      if ( url.getProtocol().toLowerCase().startsWith(getProtocol()) )
        return createReference( wsdl, wsdlEndpoint );
    }
    else
    {
      // The path's protocol matched no endpoint, so any endpoint in this registry's protocol is
      // used.
      wsdlEndpoint = getEndpoint( endpoints, getProtocol() );
      if ( wsdlEndpoint != null )
        return createReference( wsdl, wsdlEndpoint );
    }
    
    return null;
  }
  else
  {
      // if the endpoint is served by a local server, bind there directly
    String local = getLocal(endpointSpecifier);
    if ( local != null )
    {
      // A copy is made so the caller's context keeps its "endpoint" property; removing it stops
      // the local bind from seeing an explicit endpoint again.
      Context ctx = new Context(context);
      ctx.removeProperty(ENDPOINT);
      return Registry.bindRaw( local, classes, ctx );
    }
    else 
    if ( endpointSpecifier.getProtocol().equalsIgnoreCase(getProtocol()) )
    {
      WSDL wsdl = WSDLLoader.getWSDL( path, context, classes );
      return createReference( wsdl, endpointSpecifier );
    }
    else
      return null;
  }
}
catch ( RegistryException rx )
{
  // Registry exceptions pass through unwrapped; every other failure is wrapped with the path.
  throw rx;
}
catch ( Exception x )
{
  throw new RegistryException( "could not bind to path: " + path, x );
}
}


  //------------------
  //-- INTERNALS
  //------------------

private String getLocal( XURL url )
{
// With a protocol, the local server lookup decides; with none, the file part is taken as a local
// path.
return url.getProtocol() != null ? Servers.getLocalPath(url) : url.getFile();
}

private XURL getEndpoint( XURL[] endpoints, String protocol  )
{
for ( int i=0; i<endpoints.length; i++ )
{
  // The first endpoint whose lowercased protocol starts with the given one wins, so endpoint order
  // sets precedence.
  if ( endpoints[i].getProtocol().toLowerCase().startsWith(protocol) )
    return endpoints[i];
}
return null;
}

protected abstract String getProtocol();

protected abstract IReference createReference( WSDL wsdl, XURL endpoint );
}
