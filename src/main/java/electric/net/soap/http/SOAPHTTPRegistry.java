/*
 * Supplies the two hooks that SOAPRegistry needs for http: the protocol name and a factory that
 * builds a SOAPHTTPReference from a WSDL and an endpoint.
 */
package electric.net.soap.http;

import electric.net.soap.SOAPRegistry;
import electric.reference.IReference;
import electric.util.XURL;
import electric.wsdl.WSDL;

/**
 * The SOAPRegistry for the http protocol: it binds http paths to SOAPHTTPReferences.
 */
public final class SOAPHTTPRegistry extends SOAPRegistry
{

protected String getProtocol()
{
return "http";
}

protected IReference createReference( WSDL wsdl, XURL endpoint )
{
return new SOAPHTTPReference( wsdl, endpoint );
}
}
