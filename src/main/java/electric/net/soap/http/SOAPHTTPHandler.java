package electric.net.soap.http;

import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.net.soap.SOAPException;
import electric.net.soap.SOAPMessage;
import electric.registry.Registry;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.util.Context;
import electric.util.Strings;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.Multipart;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Maps a soap client request with the corresponding service/method invokation.
 *
 */
public final class SOAPHTTPHandler implements IServletHandler,IHTTPConstants,ISchemaConstants
{
public static void startup()
{
ServletServer.addHandlerType( SOAPHTTPHandler.class );
Registry.addRegistry( "soap-http", new SOAPHTTPRegistry() );
}

public SOAPHTTPHandler( ServletServer server )
{
}

/**
 *
 * get the specified resource.  Return true if this servlet knows
 * how to handle this type of request, false if the request is not a SOAP request.
 *
 * @param request is a request for a resource.
 *
 * @param response is used to return the specified resource to the client.
 *
 */   	
  	
public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException
{
// With no root there is no service tree to map the path to, so the request is left to other
// handlers.
if ( server.getRoot() == null )
  return false;

String contentType = request.getContentType();
// Matching ignores case, as content types do.
boolean isMultipart = ( contentType != null && contentType.toLowerCase().startsWith("multipart/related") );

  // only optimized requests, requests with a SOAPAction header or
  // multipart requests are handled here
boolean optimized = request.getHeader( "Optimized" ) != null;

// Requests with none of these markers are not taken as SOAP and are passed on.
if ( !optimized &&
     request.getHeader("SOAPAction") == null && !isMultipart )
  return false;

  //  service rpc
String pathInfo = request.getPathInfo();  
String path = Strings.splice( server.getRoot(), pathInfo );
if ( Log.isLogging(HTTP_EVENT) )
  Log.log( HTTP_EVENT, "request from " + request.getRemoteHost() + "\n" + request );

Object service;
SOAPMessage message;
try {
  service = Registry.get( path );

  // Services that are not IService get a null context.
  Context context = service instanceof IService ? ((IService)service).getContext() : null;
  
  InputStream in = request.getInputStream();
  int len = request.getContentLength();

  if ( !isMultipart )
    message = new SOAPMessage( optimized, Streams.readFully(in, len, HTTP_EVENT), context );
  else
  {
    String contentLoc = request.getHeader( "Content-Location" );
    Multipart multipart = new Multipart( in, contentType, contentLoc, context );
    message = new SOAPMessage( multipart, context );
  }
}
catch ( Throwable c )
{
  // Any failure in lookup or decoding, including Errors, becomes a client fault with status 500.
  String msg = "decoding error: " + c;
  SOAPMessage fault = new SOAPMessage( "http://www.w3.org/2001/XMLSchema", new SOAPException( msg, "Client" ) );

  response.setStatus( 500 );
  setHeaders( response, false );
  HTTPResponse.writeContent( request, response, fault.getBytes() );
  return true;
}

// Invocation runs outside the try, so its failures are not turned into decoding faults.
message = message.invoke( service, path );

// A one-way call has no reply to send back, only an empty 200.
if ( message.getOperation() != null && message.getOperation().isAsync() )
{
  response.setContentLength( 0 );
  return true;
}

response.setStatus( message.isFault() ? 500 : 200 );

setHeaders( response, message.isOptimized() );

if ( !message.hasAttachments() )
  HTTPResponse.writeContent( request, response, message.getBytes() );
else
{      	  
  // Headers go into a throwaway response so they can be written inside the SOAP part rather than
  // on the real response.
  HTTPResponse dummy = new HTTPResponse();
  setHeaders( dummy, message.isOptimized() );
  MultipartBuilder builder = new MultipartBuilder( message, dummy );
                  
  // This replaces the text/xml content type set just above for the outer response.
  response.setContentType( builder.getContentType() );
  InputStream input = builder.multiPartStream;
  // The stated length has to match the bytes the builder's stream produces.
  HTTPResponse.writeContent( request, response, input, builder.contentLength );
  input.close();
}

return true;  	
}

private void setHeaders( HttpServletResponse response, boolean optimize )
{
if ( !optimize )
{
  // Optimized replies skip the standard headers and carry only the Optimized marker.
  response.setDateHeader( "Date", System.currentTimeMillis() );
  response.setContentType( "text/xml; charset=UTF-8" );
  response.setHeader( "Server", SERVER_TYPE );
}
else
  response.setHeader( "Optimized", "true" );
}

}
