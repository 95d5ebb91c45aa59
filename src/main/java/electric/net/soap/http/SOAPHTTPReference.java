/*
 * Sends a SOAP message to an HTTP endpoint as a POST and turns the reply into a SOAP message.
 * invoke wraps send and maps its failures onto RMI exceptions. send builds the request with
 * headers from setHeaders, frames attachments through MultipartBuilder, sends it with up to
 * MAX_TRIES attempts and parses a plain or multipart reply. The reply's Server header may set the
 * inherited optimizeable flag.
 */
package electric.net.soap.http;

import electric.net.http.HTTPMessage;
import electric.net.http.HTTPOperation;
import electric.net.http.HTTPRequest;
import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.net.http.source.ArraySource;
import electric.net.http.source.StreamSource;
import electric.net.soap.SOAPMessage;
import electric.net.soap.SOAPReference;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.Multipart;
import electric.wsdl.WSDL;
import electric.xml.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

/**
 *
 * Invokes the service at the specified instance method operation.
 * 
 */
public final class SOAPHTTPReference extends SOAPReference implements IHTTPConstants
{
/*
 * The number of attempts that will be made to contact the target server.
 */
private static final int MAX_TRIES = 2;


public SOAPHTTPReference( WSDL wsdl, XURL endpoint )
{
super( wsdl, endpoint );
}

public SOAPHTTPReference( XURL endpoint )
{
super( endpoint );
}

public String toString()
{
return endpoint.toString();
}

/**
 *
 * invokes the service at the specified instance method operation.
 * 
 * @param message describes the operation being made over the network.
 * 
 * @return the payload (invocation results).
 *
 */
public SOAPMessage invoke( SOAPMessage message ) throws SecurityException, RemoteException
{
// SecurityException and RemoteException pass through unchanged, and connection and unknown-host
// failures become their RMI counterparts naming the URL. No-route failures are reported as unknown
// host, and anything else becomes a RemoteException carrying its text.
try {
  return send( message );
}
catch ( SecurityException x )
{
  throw x;
}
catch ( RemoteException x )
{
  throw x;
}
catch ( ConnectException x )
{
  throw new java.rmi.ConnectException( "url = " + endpoint.toString() );
}
catch ( UnknownHostException x )
{
  throw new java.rmi.UnknownHostException( "url = " + endpoint.toString() );
}
catch ( NoRouteToHostException x )
{
  throw new java.rmi.UnknownHostException( "url = " + endpoint.toString() );
}
catch ( Exception x )
{
  throw new RemoteException( x.toString() );
}
}

private SOAPMessage send( SOAPMessage payload ) throws SecurityException, ParseException, IOException
{
HTTPRequest request = new HTTPRequest();
request.setMethod( "POST" );
request.setRequestURI( endpoint.getFile() );
request.setVersion( "HTTP/1.1" );
request.setHeader( "Host", endpoint.getHost() + ":" + endpoint.getPort() );
String soapAction = payload.getOperation().getSOAPAction();
setHeaders( request, payload.isOptimized(), payload.hasAttachments(), soapAction, HTTPUtil.isKeepAlive(payload.getContext()) );

  // account for multiparts
if ( payload.hasAttachments() )
{
    // headers of the SOAP part written inside the combined multipart stream
  HTTPRequest proxy = new HTTPRequest();  
  // When not optimized, the SOAP part's own headers come from a second request built as
  // non-multipart, so they carry the XML content type, User-Agent, Connection and SOAPAction. The
  // outer request only gets SOAPAction and the multipart content type set below.
  setHeaders( proxy, payload.isOptimized(), false, soapAction, true );
  MultipartBuilder builder = new MultipartBuilder( payload, proxy );

  request.setSource( new StreamSource(builder.multiPartStream, builder.contentLength) );
  request.setContentType( builder.getContentType() );
}
else
{
  request.setSource( new ArraySource(payload.getBytes()) );
}

HTTPMessage http = new HTTPMessage( request, endpoint, MAX_TRIES, payload.getContext() );
HTTPResponse response = http.send();

String contentType = response.getContentType();
int len = response.getContentLength();
InputStream in = response.getMessageInputStream();
boolean optimized = response.getHeader( "Optimized" ) != null;

// The server check runs only until the flag is set or the reference is configured; a Server header
// with the expected prefix marks the endpoint optimizeable, and a missing header counts as not.
if ( !optimizeable && !configured )
{
  String server = response.getHeader( "Server" );
  setOptimizeable( server != null && server.startsWith( "GLUE" ) );
}

if ( Log.isLogging(HTTP_EVENT) )
  Log.log( HTTP_EVENT, "inbound response from " + response.getHost() + '\n' + response );

try
{
  if ( !response.isOK() )
  {
    // A non-OK reply with an XML body is still parsed below, so a SOAP fault reaches the caller as
    // a message; other bodies become a RemoteException holding the body text.
    if ( contentType == null || !contentType.toLowerCase().startsWith("text/xml") )
      throw new RemoteException("HTTP error response: " + new String(Streams.readFully(in, len, HTTP_EVENT)));
  }

  // an empty reply answers a one-way call
  if ( len == 0 )
    return null;

  if ( contentType != null && contentType.toLowerCase().startsWith("multipart/related") )
  {
    String contentLoc = response.getHeader( "Content-Location" );
    Multipart multipart = new Multipart( in, contentType, contentLoc, payload.getContext() );
    return new SOAPMessage( multipart, payload );
  }
  else
    return new SOAPMessage( optimized, Streams.readFully(in, len, HTTP_EVENT), payload );
}
finally
{
  // Runs on every path, including the early null return and the error throw, so the response is
  // always closed.
  response.close();
}
}



private void setHeaders( HTTPRequest request, boolean optimize, boolean multipart, String soapAction, boolean keepAlive )
{
if ( optimize )
  request.setHeader( "Optimized", "true" );
else
{
  // A multipart request gets its content type from MultipartBuilder, so only SOAPAction is set
  // here.
  if ( !multipart )
  {
    request.setContentType( "text/xml; charset=UTF-8" );
    request.setHeader( "User-Agent", SERVER_TYPE );
    request.setHeader( "Connection", keepAlive ? "Keep-Alive" : "Close" );
    request.setHeader( "SOAPAction", soapAction );
  }
  else
    request.setHeader( "SOAPAction", soapAction );
}
}

}
