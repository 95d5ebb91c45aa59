package electric.net.soap.http;

import electric.net.http.HTTPRequest;
import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.net.soap.Argument;
import electric.net.soap.SOAP;
import electric.net.soap.SOAPBinding;
import electric.net.soap.SOAPException;
import electric.net.soap.SOAPOperation;
import electric.service.IReference;
import electric.util.Context;
import electric.util.http.HTTPUtil;
import electric.util.Value;
import electric.util.XURL;
import electric.util.log.Log;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/** SOAPReference points to a soap enabled web service hosted by another machine.
 *  Service methods may be called as instance methods.
 */
public final class SOAPReference implements IReference, IHTTPConstants
{
    final static long SOAP_EVENT = Log.getCode( "SOAP" );
    /**
     * Hosts seen answering with a GLUE Server header, shared by all references.
     */
    final static Hashtable optimizeableHosts = new Hashtable();
    /**
     * Passed to send as the most attempts for one request.
     */
    final static int MAX_TRIES = 2;
    
    /**
     * Shared result for operations with no outputs.
     */
    final static Value VOID_RESULT = new Value( null, null );
    
    static boolean optimize = true;
    
    WSDL wsdl;
    SOAPBinding binding;
    XURL endpoint;
    XURL host;
    
    boolean optimizeable;
    boolean configured;
    
    /** Constructor.
     */
    public SOAPReference( WSDL wsdl )
    {
        this( wsdl, wsdl.endpoint );
    }
        
    /** Constructor.
     */
    public SOAPReference( WSDL wsdl, XURL endpoint )
    {
        this.wsdl = wsdl;
        
        binding = (SOAPBinding) wsdl.getBinding( SOAPBinding.class );
        
        setEndpoint( endpoint );
        
        // A host learned as optimizeable by an earlier reference is trusted at once.
        optimizeable = optimizeableHosts.get( host ) != null;        
    }
    
    public SOAPReference( XURL endpoint )
    {
        setEndpoint( endpoint );
        
        // Built without WSDL, so server detection is turned off and calls are never optimized.
        configured = true;
        optimizeable = false;
    }
    
    void setEndpoint( XURL endpoint )
    {
        this.endpoint = endpoint;
        // The TCP form is what channels and the Host header are keyed on.
        host = HTTPUtil.getTCPXURL( endpoint );
    }
    
    /** the external (transferable) form of the URI. The URI returned must be valid
     *  in a remote machine
     */
    public String toExternalForm()
    {
        // A reference built from an endpoint alone has no WSDL, and its URI is the endpoint.
        return wsdl == null ? endpoint.toString() : wsdl.path;
    }
    
    /** called when an instance method is invoked
     *
     * @param method the method to be invoked
     * @param params the method parameters if any, null otherwise
     * @param context the invocation context
     */
    public Value invoke( Method method, Object params[], Context context ) throws Throwable
    {
        try
        {   return invoke( binding.getOperation(method), params, context );
        }
        catch ( SOAPException e )
        {   throw e.forRethrow( method.getExceptionTypes() );
        }
    }
    
    /** invokes an operation at the service endpoint
     * @param name the method name
     * @param params the method parameters if any, null otherwise
     * @param types the parameter types
     * @param context the invocation context
     */
    public Value invoke( String name, Object params[], Class types[], Context context ) throws SOAPException
    {
        try
        {   return invoke( binding.getOperation(name,types), params, context );
        }
        catch ( NoSuchMethodException e )
        {   throw new SOAPException( e.toString() );
        }
    }
    
    /** invokes an operation at the service endpoint with parameter values given as strings
     * @param name the method name
     * @param paramValues the method param values
     * @param context the invocation context
     */
    public Value invoke( String name, String paramValues[], Context context ) throws SOAPException
    {
        try
        {
            // Overloads are chosen only by parameter count, since the values are untyped strings.
            SOAPOperation op = binding.getOperation( name, paramValues.length );
            Object params[] = new Object[paramValues.length];
            for( int i=0; i < paramValues.length; i++ )
                params[i] = Reflect.valueOf( paramValues[i], op.inputs[i].getJavaClass() );
            
            return invoke( op, params, context );
        }
        catch ( NoSuchMethodException e )
        {   throw new SOAPException( e.toString() );
        }
        catch ( IOException e )
        {   throw new SOAPException( e.toString() );
        }
    }
    
    Value invoke( SOAPOperation operation, Object params[], Context context ) throws SOAPException
    {
        Vector headerProcessors = SOAP.getHeaderProcessors( "headerOut", context );
        
        Element content, envBody = null;
        // Header processors need an envelope, so any of them forces the standard encoding.
        boolean optimized = optimizeable && optimize && headerProcessors == null;
        Document request;
        if ( optimized )
        {   
            request = new Document();
            request.setContext( SOAP.getContext() );
            content = request.newRoot();
        }
        else
        {
            request = operation.newEnvelope( operation.binding.wsdl.types.getVersion() );
            Element env = request.getRoot();
            // Element 1 is taken as Body, following the header, in the new envelope.
            envBody = env.getElementAt( 1 );
            content = envBody.addElement();
            
            SOAP.writeHeader( env, headerProcessors, context );
        }
        
        // set content name
        if ( operation.rpc )
        {   content.setNamespace( "n", operation.namespace );
            content.setName( "n", operation.name );
        }
        else
        {   
            content.setNamespace( "", operation.namespace );
            content.setName( operation.name );
        }
            
        // marshal parameters
        Argument inputs[] = operation.inputs;
        // No writer is made when there are no parameters.
        if ( inputs.length > 0 )
        {
            // loop through arguments
            IWriter w = operation.getWriter( content, wsdl.types, envBody );
            for( int i=0; i < inputs.length; i++ )
            {
                try { w.writeObject( inputs[i].name, params[i], inputs[i].type ); }
                catch ( Exception e )
                {   throw new SOAPException( e.toString(), "Client" );
                }
            }
        }
                
        // send out request
        Document out;
        try
        {   out = invoke( request, operation.soapAction, optimized, context );
        }
        catch ( Exception e )
        {   throw new SOAPException( e.toString(), "Client" );
        }
        
        Element body = out.getRoot();
        // Optimized replies have no envelope; only enveloped ones carry headers and a Body.
        if ( "Envelope".equals(body.getName()) )
        {
            SOAP.readHeader( body, headerProcessors, context );
            body = body.getElement( "Body" ).getElementAt( 1 );
        }
        
        // fault ?
        if ( "Fault".equals(body.getName()) )
            throw new SOAPException( body );
        
        // unmarshal response
        Argument outputs[] = operation.outputs;
        // Void operations skip reading the body.
        if ( outputs.length == 0 )
            return VOID_RESULT;
        
        IReader reader = operation.getReader( body, wsdl.types );
        try
        {   return reader.getReaderAt(1).readValue( outputs[0].type );
        }
        catch( Exception e )
        {   throw new SOAPException( e );
        }
    }
    
    /** sends a soap request document to the service endpoint and returns the response document.
     * @param request the soap request.
     * @param action the soap action value
     * @param optimized whether the optimized encoding is used
     * @param context the invocation context
     */
    public Document invoke( Document request, String action, boolean optimized, Context context ) throws ParseException, IOException
    {
        if ( Log.isLogging(SOAP_EVENT) )
            Log.log( SOAP_EVENT, "request to "+endpoint+"\n" + request.toString(2) + "\n");
        
        // send request
        HTTPRequest httpRequest = new HTTPRequest();
        httpRequest.setMethod( "POST" );
        httpRequest.setRequestURI( endpoint.getFile() );
        httpRequest.setVersion( "HTTP/1.1" );
        httpRequest.setHeader( "Host", host.getHost() + ":" + host.getPort() );
        if ( optimized )
        {
            httpRequest.setHeader( "Optimized", "true" );
            httpRequest.setContent( request.getBytes() );
        }
        else
        {
            httpRequest.setContentType( "text/xml; charset=UTF-8" );
            httpRequest.setHeader( "User-Agent", "GLUE/1.2" );
            httpRequest.setHeader( "Connection", "Keep-Alive" );
            httpRequest.setHeader( "SOAPAction", action );
            httpRequest.setContent( request.getBytes() );
        }
            
        HTTPResponse httpResponse = httpRequest.send( host, MAX_TRIES, context );
        
        // check response
        if ( httpResponse.getStatus() != 200 )
        {
            // continue processing if response is of type text/xml
            // this will cause server faults to be rethrown
            String contentType = httpResponse.getContentType();
            // A non-200 reply is still parsed when it is XML, so server faults turn into
            // SOAPExceptions.
            if ( contentType == null || !contentType.startsWith("text/xml") )
                throw new IOException( "HTTP error response: " + httpResponse );
        }        
                
        Document document;
        // An optimized reply comes without a Content-Type, which picks the optimized decoding.
        if ( optimized && httpResponse.getHeader("Content-Type") == null )
            document = new Document( httpResponse.getContent(), SOAP.getContext() );
        else 
            document = new Document( httpResponse.getContent() );

        // determine whether host is optimizeable
        if ( !optimizeable && !configured )
        {
            configured = true;
            
            String server = httpResponse.getHeader( "Server" );
            if ( server != null && server.startsWith("GLUE") )
            {
                optimizeable = true;
                // Saved so later references to this host start optimized.
                optimizeableHosts.put( host, Boolean.TRUE );
            }
        }
        
        if ( Log.isLogging(SOAP_EVENT) )
            Log.log( SOAP_EVENT, "response from "+endpoint+"\n" + document.toString(2) + "\n");
        
        return document;
    }
    
    /** sets whether optimization is to occur
     *  the system property electric.soap.optimize can be set to no
     *  in order to disable optimization
     */
    public static void setOptimize( boolean flag )
    {
        optimize = flag;
    }
    
    /** returns whether optimization is occurring
     */
    public static boolean getOptimize()
    {
        return optimize;
    }
}
