/*
 * Serves SOAP over servlet HTTP. startup registers the handler type and a soap-http registry.
 * service decodes a request body into a Document, passes it to SOAP.invoke for the target taken
 * from the URI, and writes the resulting document back. Requests marked Optimized are decoded with
 * the SOAP context, and all others must carry a SOAPAction header.
 */
package electric.net.soap.http;

import electric.glue.GLUE;
import electric.net.http.HTTPRequest;
import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.net.soap.SOAP;
import electric.net.soap.SOAPException;
import electric.registry.Registry;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.util.Context;
import electric.util.Strings;
import electric.xml.Child;
import electric.xml.Document;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class SOAPHandler implements IServletHandler, IHTTPConstants
{
    static
    {   GLUE.startup();
    }
    
    /** registers the handler type and the soap-http registry
     */
    public static void startup()
    {
        ServletServer.addHandlerType( SOAPHandler.class );
        Registry.addRegistry( "soap-http", new SOAPRegistry() );
        
        String optimize = System.getProperty( "electric.soap.optimize" );
        // Only the value no, in any letter case, turns optimization off, and an unset or other
        // value leaves it as it is.
        if ( optimize != null && optimize.equalsIgnoreCase( "no" ) )
            SOAPReference.setOptimize( false );
    }
    
    /** Constructor.
     */
    public SOAPHandler( ServletServer server )
    {}
    
    /** invokes the service addressed by the request and writes the result to the response.
     *  returns false if the request is not a SOAP request
     */
    public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        if ( server.getRoot() == null )
            return false;
            
        // The server's path prefix is cut from the URI and the rest is spliced onto the root, so
        // with prefix /glue, the request /glue/svc leaves /svc.
        String target = request.getRequestURI().substring( server.getPath().getFile().length() );
        target = Strings.splice( server.getRoot(), target );
        
        // optimized or standard ?
        boolean optimized = request.getHeader( "Optimized" ) != null;
        if ( !optimized && request.getHeader( "SOAPAction" ) == null )
            return false;
        
        // decode request
        Document in;
        try
        {
            byte results[] = HTTPRequest.readContent( request );
            Context context = optimized ? SOAP.getContext() : null;
            in = new Document( results, context );
        }
        catch ( Throwable t )
        {
            // A body that cannot be read or parsed yields a Client fault envelope with status 500,
            // and true is returned since the request was answered.
            SOAPException error = new SOAPException( "decoding error: " + t, "Client" );
            Child out = error.getEnvelope( null );
            initResponse( response, 500 );
            HTTPResponse.writeContent( request, response, out.getBytes() );
            return true;
        }
        
        Document out = SOAP.invoke( target, in, optimized );
        
        // With no XML declaration only status 200 is set, with no Content-Type, and SOAPReference
        // reads such an optimized reply with the SOAP context. Faults get status 500.
        if ( out.getXMLDecl() == null )
            response.setStatus( 200 );
        else if ( out.getRoot().getElement("Body").getElement("Fault") != null )
            initResponse( response, 500 );
        else 
            initResponse( response, 200 );
        
        HTTPResponse.writeContent( request, response, out.getBytes() );
        return true;
    }
    
    void initResponse( HttpServletResponse response, int status )
    {
        response.setStatus( status );
        response.setDateHeader( "Date", System.currentTimeMillis() );
        response.setContentType( "text/xml; charset=UTF-8" );
        // SOAPReference marks a host optimizeable when this header starts with GLUE.
        response.setHeader( "Server", "GLUE/1.2" );
    }
}
