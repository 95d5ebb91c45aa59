package electric.net.soap;

import electric.service.IService;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Value;
import electric.util.async.IAsyncTransport;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.mime.Multipart;
import electric.util.reflect.MethodAmbiguityException;
import electric.wsdl.Operations;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.XMLDecl;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a SOAP message.
 * 
 * <p>
 * A SOAP message is either a SOAP request sent from a SOAP client or a SOAP response
 * returned from a SOAP server. SOAPMessage encapsulates the SOAP Envelope and provides
 * access to all the headers and the body. In addition, it provides a number
 * of method for manipulating these parts of the SOAP message.
 * 
 * <p>
 * Given a SOAPMessage object, you can get the SOAP message bytes using 
 * <code>getBytes</code>.
 * 
 */
public final class SOAPMessage implements ISchemaConstants, ISOAPConstants
{
    /**
     * Shared prefix-to-namespace table used for every optimized document.
     */
    private static final Hashtable parseContext  = newContext();
    /**
     * Shared empty enumeration returned whenever there are no headers.
     */
    private static final Enumeration NO_HEADERS = new Vector().elements();
    
    private SOAPOperation operation;
    private Object []     args;
    private Value         result;    
    private Throwable     exception;
    private Context       context;
    private SOAPHeaderElement []headers;
    private MIMEData []   attachments;
    private Element       call;
    private String        version;
    private boolean       optimized;
    private Document      document;
    private byte []       bytes;
    private IAsyncTransport asyncTransport;
    
    /**
     * Constructs a new SOAPMessage.
     */
    public SOAPMessage()
    {}

    /**
     * Constructs a new SOAPMessage with the given optimize flag.
     * 
     * @param optimized true if the message should allow direct access to the parsed XML stream
     * 
     * @see #isOptimized
     */
    public SOAPMessage( boolean optimized )
    {
        this.optimized = optimized;
    }
    
    /**
     * Constructs a SOAPMessage object from the given bytes.
     * 
     * @param bytes             The buffer to use to construct the SOAPMessage object.
     * @param context           The context to use when constructing this message.
     * 
     * @exception ParseException If the bytes do not form a valid XML document.
     */
    public SOAPMessage( boolean optimized, byte [] bytes, Context context )
        throws ParseException
    {
        this.optimized = optimized;
        this.context   = context;
        setBytes( bytes );
    }

    /**
     * Constructs a SOAPMessage object from the given bytes. The method and arguments of
     * the new SOAP message are copied from the given SOAP message, as it is assumed that
     * a response is being converted to a document to send in reply to a request.
     * 
     * @param bytes             The buffer to use to construct the SOAPMessage object.
     * @param message           The SOAP message to use to configure the new SOAP message.
     * 
     * @exception ParseException If the bytes do not form a valid XML document.
     */
    public SOAPMessage( boolean optimized, byte [] bytes, SOAPMessage message )
        throws ParseException
    {
        // The operation and arguments are copied from the request after parsing, so the response
        // can be decoded against them.
        this( optimized, bytes, message.context );
        operation = message.operation; 
        args      = message.args;
    }

    /**
     * @exception ParseException If the multipart object does not form a valid SOAP message.
     */
    public SOAPMessage( Multipart multipart, Context context )
        throws ParseException, IOException
    {
        this.context = context;
        MIMEData startPart = multipart.getStartPart();
        // The start part's "Optimized" header decides the mode before parsing, because parsing
        // differs between the two modes.
        optimized = startPart.headers.getHeader( "Optimized" ) != null;
        setBytes( Streams.readFully( startPart.getInputStream(), startPart.getContentLength() ) );
        // The start part is disposed once its bytes are read; the other parts stay as attachments.
        startPart.dispose();
        setAttachments( multipart.getOtherParts() );
    }
    
    /**
     * @exception ParseException If the multipart object does not form a valid SOAP message.
     * 
     * @see #SOAPMessage( Multipart, Context )
     */
    public SOAPMessage( Multipart multipart, SOAPMessage message )
        throws ParseException, IOException
    {
        this( multipart, message.context );
        operation = message.operation;
        args      = message.args;
    }

    /**
     * Constructs a SOAPMessage object from the given args and operation.
     * 
     * @param operation The operation to execute.
     * @param args      The arguments to the operation.
     */
    public SOAPMessage( boolean optimized, SOAPOperation operation, Object [] args, Context context )
    {
        this.optimized = optimized;
        this.operation = operation;
        this.args      = args;
        this.context   = context;
    }

    /**
     * Constructs a SOAPMessage object from the given operation, arguments and result.
     * 
     * @param operation The operation to execute.
     * @param args      The arguments to the operation.
     * @param result    The result of the operation.
     */
    public SOAPMessage( boolean optimized, SOAPOperation operation, Object [] args, Context context, Value result, String version )
    {
        this.optimized = optimized;
        this.operation = operation;
        this.args      = args;
        this.result    = result;
        this.context   = context;
        this.version   = version;
    }

    /**
     * Constructs a SOAPMessage object to hold the given exception.
     * 
     * @param version       The version of SOAP to use to marshall the fault.
     * @param e             The exception thrown by the SOAP operation.
     * 
     * @see #isException
     */
    public SOAPMessage( String version, Throwable e )
    {
        this.version = version;
        setException( e );
    }    
    
    /**
     * Returns the string representation of this SOAP message.
     */
    public String toString()
    {
        return document == null ? "no document" : document.toString(2);
    }

    /**
     * Sets the SOAP Envelope for this message.
     */
    public void setEnvelope( Document document )
    {
        setDocument( document );
        parseHeaders();
    }

    /**
     * Returns the SOAP Envelope in this message.
     */
    public Document getEnvelope()
    {
        // Optimized messages expose no envelope, even though a document is held.
        return optimized ? null : document;
    }

    /**
     * Returns the SOAP Body element, or null if the message is optimized.
     */
    public Element getBody()
    {
        if ( optimized)
        {
            return null;
        } else
        {
            return document.getRoot().getElement( "Body" );
        }
    }

    /**
     * Replaces the SOAP Body element with the given element.
     * If the given element is given a name of "Body", then this method 
     * will associate this element with the SOAP Body element. Otherwise
     * it adds the given element inside a new SOAP Body element.
     * 
     * @param element The element to associate with this SOAP message.
     */
    public void setBody( Element element )
    {
        if ( optimized )
        {
            // In optimized mode there is no envelope, so the element becomes the root of a fresh
            // document.
            document = new Document( parseContext );
            document.setRoot( element );
        } else
        {
            Element body = getBody();
            // The old Body is removed and the new one is appended to the envelope, so the Body
            // ends up as the envelope's last child.
            Parent  parent   = (Element) body.getParent();
            body.remove();

            if ( element.getName().equals( "Body" ) )
            {
                parent.addElement( element );
            } else
            {
                parent.addElement( "soap", "Body" ).addElement( element );
            }
        }
    }

    /**
     * Returns true if the body node is a fault node.
     * 
     * @return true if the body node is a fault node.
     */
    public boolean isFault()
    {
        // Optimized messages never report a fault, because they have no Body to examine.
        return !optimized && (getBody().getElement( "Fault" ) != null);
    }

    /**
     * IDs are resolved under the document root when optimized, and under the Body otherwise.
     */
    Element getIdRoot()
    {
        if ( optimized )
            return document.getRoot(); 
        else 
        return document.getRoot().getElement( "Body" );
    }
    
    /**
     * Returns true if the SOAPMessage allows access directly to the parsed XML. 
     * This method returns the value of this flag.
     * 
     * @return true if the message should allow direct access to the parsed XML stream.
     */
    public boolean isOptimized()
    {
        return optimized;
    }
    
    /**
     * Sets the value of the optimize flag.
     * 
     * @param optimized  The value of the optimize flag.
     * 
     * @see #isOptimized()
     */
    public void setOptimized( boolean optimized )
    {
        this.optimized = optimized;
    }

    /**
     * Returns the arguments included with the SOAP message, or null.
     * 
     * @return The arguments to the SOAP request, or null
     */
    public Object [] getArgs()
    {
        return this.args;
    }

    /**
     * @see #getArgs
     */
    public void setArgs( Object [] args )
    {
        this.args = args;
    }

    
    public void addArg( Object arg )
    {
        this.args = ArrayUtil.addElement( args, arg );
    }

    /**
     * Returns the SOAP operation. This is the service method in the SOAP service that
     * will be executed when this SOAP message is received.
     * 
     * @return  The service method in the SOAP service that will be executed.
     */
    public SOAPOperation getOperation()
    {
        return this.operation;
    }

    /**
     * @see #getOperation
     */
    public void setOperation( SOAPOperation operation )
    {
        this.operation = operation;
    }
    
    /**
     * Returns the runtime context associated with this message.
     */
    public Context getContext()
    {
        return context;
    }

    /**
     * Sets the runtime context associated with this message.
     */
    public void setContext( Context context )
    {
        this.context = context;
    }

    /**
     * Returns the result of the SOAP operation.
     * 
     * @return The result of the  SOAP operation.
     */
    public Value getResult()
    {
        return this.result;
    }

    /**
     * @see #getResult
     */
    public void setResult( Value value )
    {
        this.result = value;
    }

    /**
     * Sets the exception generated by this SOAP operation and builds a fault
     * envelope for it.
     * 
     * @param exception The exception generated by the SOAP operation.
     */
    public void setException( Throwable exception )
    {
        this.exception = exception;
        
        // A non-SOAP exception is wrapped in a SOAPException so a fault envelope can always be
        // built; with no version known, getVersion gives null.
        if ( exception instanceof SOAPException )
            setDocument( ((SOAPException) exception).getEnvelope( getVersion() ) );
        else
            setDocument( new SOAPException(exception).getEnvelope( getVersion() ) );
    }
    
    /**
     * Returns the exception generated by this SOAP operation, if any.
     * 
     * @return The exception generated by this message.
     */
    public Throwable getException()
    {
        return exception;
    }

    /**
     * Returns the SOAP exception generated by this SOAP operation, if any.
     * 
     * @return The exception generated by this message represented as a SOAPException.
     */
    public SOAPException getSOAPException()
    {
        if ( exception == null )
            return null;

        if ( exception instanceof SOAPException )
            return (SOAPException) exception;
        else
            return new SOAPException(exception);
    }    

    /**
     * Returns true if this message represents a SOAP exception instead of 
     * a response to a SOAP operation.
     * 
     * @return true if this message represents a SOAP exception
     */
    public boolean isException()
    {
        return exception != null;
    }


    /**
     * Returns the SOAP version.
     * 
     * @return The SOAP version of this message or of its operation's binding, or null.
     */
    public String getVersion()
    {
        if ( version != null )
            return version;
        
        // The version taken from the operation's binding is cached in the field, so later binding
        // changes are not seen.
        if ( operation != null && operation.binding != null )
        {
            version = operation.binding.getNamespaces().getVersion();
            return version;
        }
        
        return null;
    }

    
    /**
     * The total is the envelope bytes plus the formatted length of every attachment; for example,
     * 500 bytes with two 100-byte attachments gives 700.
     */
    public int getContentLength() throws IOException
    {
        int length = getBytes().length;
        
        if ( attachments != null )
        {
            for( int i=0; i<attachments.length; i++ )
            {
                length += attachments[i].getFormattedContentLength();
            }
        }
        
        return length;
    }
    
    /**
     * Add a SOAP header.
     * 
     * @param header  The SOAP header to add.
     */
    public void addHeader( SOAPHeaderElement header )
    {
        if ( headers == null )
        {
            headers = new SOAPHeaderElement [] { header };
        } else
        {   
            headers = (SOAPHeaderElement []) ArrayUtil.addElement( headers, header );
        }
    	// A message with headers cannot stay optimized, since headers are written into a full
    	// envelope.
    	optimized = false;
    }

    /**
     * Returns an Enumeration of SOAPHeaderElement objects.
     */
    public Enumeration getHeaders()
    {
        if ( headers == null )
            return NO_HEADERS;
        
        // build vector
        Vector vector = new Vector();
        for( int i=0; i<headers.length; i++ )
        {
            vector.addElement( headers[i] );
        }
        
        return vector.elements();
    }

    /**
     * Returns the first SOAPHeaderElement with the given local name.
     */
    public SOAPHeaderElement getHeader( String localName )
    {
        if ( headers == null )
            return null;
            
        for( int i=0; i<headers.length; i++ )
        {
            if ( localName.equals( headers[i].getName() ) )
                return headers[i];
        }
        
        return null;
    }

    /**
     * Returns all SOAPHeaderElements with the given local name.
     */
    public Enumeration getHeaders( String localName )
    {
        if ( headers == null )
            return NO_HEADERS;
            
        Vector vector = new Vector();
        for( int i=0; i<headers.length; i++ )
        {
            if ( localName.equals( headers[i].getName() ) )
                vector.addElement( headers[i] );
        }
        
        return vector.elements();
    }

    /**
     * Returns the first SOAPHeaderElement with the given URI and localName.
     */
    public SOAPHeaderElement getHeader( String namespaceUri, String localName )
    {
        if ( headers == null )
            return null;
            
        for( int i=0; i<headers.length; i++ )
        {
            if ( namespaceUri.equals( headers[i].getNamespace() ) &&
                 localName.equals( headers[i].getName() ) )
                return headers[i];
        }
        
        return null;
    }

    /**
     * Returns all SOAPHeaderElements with the given URI and localName.
     */
    public Enumeration getHeaders( String namespaceUri, String localName )
    {
        if ( headers == null )
            return NO_HEADERS;
            
        Vector vector = new Vector();
        for( int i=0; i<headers.length; i++ )
        {
            if ( namespaceUri.equals( headers[i].getNamespace() ) &&
                 localName.equals( headers[i].getName() ) )
                vector.addElement( headers[i] );
        }
        
        return vector.elements();
    }
    
    /**
     * Throws a MustUnderstand fault for the first header that is marked mustUnderstand and not yet
     * understood.
     */
    void checkHeaders() throws SOAPException
    {
        if ( headers == null )
            return;
        
        for( int i=0; i<headers.length; i++ )
        {
            SOAPHeaderElement header = headers[i];
            
            if ( header.getMustUnderstand() && !header.getUnderstood() )
            {
                throw new SOAPException( "SOAP Must Understand Error", "MustUnderstand" );
            }
        }
    }
    
    /**
     * Each child of the Header element becomes a SOAPHeaderElement, appended after any headers
     * already on the message.
     */
    private void parseHeaders()
    {
        Element header = document.getRoot().getElement( "Header" );
        if ( header == null )
            return;
            
        Elements elements = header.getElements();
        while( elements.hasMoreElements() )
        {
            Element child = elements.next();
            addHeader( new SOAPHeaderElement(child) );
        }
    }
    
    /**
     * Inserts a soap:Header element just before the Body and copies every header into it. This
     * needs an unoptimized message, because getBody returns null when optimized.
     */
    void writeHeaders()
    {
        if ( headers == null )
            return;
         
        Element body = getBody();
        Parent header = body.setPreviousSibling( "soap", "Header" );

        for( int i=0; i<headers.length; i++ )
        {
            header.addElement( headers[i].getElement() );
        }
    }
    
    /**
     * Sets the attachments to this message.
     * 
     * @param attachments The attachments to this message.
     * 
     * @see #getAttachments
     */
    public void setAttachments( MIMEData[] attachments )
    {
        this.attachments = attachments;
    }

    
    /**
     * Returns the attachments to this message.
     * 
     * @return The attachments to this message.
     * 
     * @see #setAttachments
     */
    public MIMEData [] getAttachments()
    {
        return attachments;
    }

    public boolean hasAttachments()
    {
        return attachments != null && attachments.length > 0;
    }
    
    /**
     * Adds the given attachment data to the attachments of this message.
     * 
     * @see #setAttachments
     * @see #getAttachments
     */
    public void addAttachment( MIMEData data )
    {
        if ( data == null )
            return;
        
        if ( attachments == null )
            this.attachments = new MIMEData [] { data };
        else
            this.attachments = (MIMEData []) ArrayUtil.addElement( attachments, data );
    }
    
    public void setAsyncTransport( IAsyncTransport asyncTransport )
    {
        this.asyncTransport = asyncTransport;
    }
    
    public IAsyncTransport getAsyncTransport()
    {
        return asyncTransport;
    }

    Document getDocument()
    {
        return document;
    }
    
    void setDocument( Document document )
    {
        this.document = document;
    }
    
    /**
     * An optimized message parses with the shared prefix table and keeps the root as the call
     * itself. An unoptimized one is parsed as a full envelope and its headers are extracted.
     */
    private void setBytes( byte [] buffer )
        throws ParseException
    {
        this.bytes = buffer;
        
        if ( optimized )
        {
            setDocument( new Document( bytes, parseContext ) );
        } else
        {
            setEnvelope( new Document( bytes ) );
        }
    }

    
    /**
     * Returns the bytes corresponding to this SOAP message.
     */
    public byte [] getBytes() throws IOException
    {
        // The first serialized form is cached, including the bytes given at construction, so later
        // document changes do not reach getBytes.
        if ( bytes != null )
            return bytes;
        
        if ( optimized )
        {
            bytes = document.getBytes();
        } else
        {
            bytes  = document.getBytes( null, 1 );
        }
        
        return bytes;
    }

    /**
     * Invokes the given SOAP service proxy with this SOAP message and returns
     * the SOAP response. 
     * 
     * @param proxy     The SOAP proxy.
     * @return          The SOAP response, or null if there is none.
     * 
     * @exception RemoteException If the SOAP response is a fault.
     */
    public SOAPMessage invoke( SOAPReference proxy ) throws SecurityException, RemoteException
    {
    	// Interceptors are gathered before the request is written, so the message can be switched
    	// to unoptimized in time to build a full envelope for them.
    	Vector interceptors = getInterceptors( SEND_REQUEST );
    	if ( interceptors != null )
    		setOptimized( false );	// these steps require a parsed soap message.
   	
        // write request
        operation.writeRequest( this );

        // add any headers 
        callInterceptors( interceptors );
        // Headers are written after the interceptors run, so any header an interceptor adds still
        // lands in the envelope.
        writeHeaders();

        if ( Log.isLogging(SOAP_EVENT) )
        {	
            Log.log( SOAP_EVENT, "request to "+proxy+"\n" + toString() + "\n");
        }
	    
        // send request
        SOAPMessage response = proxy.invoke( this );
     
        if ( Log.isLogging(SOAP_EVENT) )
        {	
            Log.log( SOAP_EVENT, "response from "+proxy+"\n" + response + "\n");
        }

        if ( response == null )
            return null;

        // Response interceptors and the mustUnderstand check run before readResponse, so headers
        // are handled before the body is decoded.
        response.callInterceptors( RECEIVE_RESPONSE );
        response.checkHeaders();
        operation.readResponse( response );

        // A fault response is raised as the RemoteException that readResponse placed in the
        // result.
        if ( response.isFault() )
            throw (RemoteException) response.getResult().getObject();

        return response;
    }

    /**
     * Invokes the given SOAP service with this SOAP message and returns
     * the SOAP response. Any exception is returned as a fault response.
     * 
     * @param service   The SOAP handler or service.
     * @param urn       The address of the service.
     * @return          The SOAP response.
     */
    public SOAPMessage invoke( Object service, String urn ) 
    {
    	// The request is published as the thread context property "soapRequest" for the duration
    	// of the call.
    	Context current = Context.thread();
    	current.setProperty( SOAP_REQUEST, this );

        if ( Log.isLogging(SOAP_EVENT) )
        {	
            Log.log( SOAP_EVENT, "request for "+urn+"\n" + toString() + "\n");
        }

        SOAPMessage response = null;
    	try 
    	{	
    	    if ( service instanceof ISOAPHandler )
    	    {
    	        response = ((ISOAPHandler) service).invoke( this );
    	    } else if ( service instanceof IService )
    	    {
    	        response = invoke( (IService) service );
    	    } else
    	    {
    	        throw new NotBoundException( "no service found with address " + urn );
    	    }
        } catch ( Throwable e )
        {
            // Any failure, including an unknown address, comes back as a fault message in this
            // request's SOAP version, never as a thrown exception.
            response = new SOAPMessage( getVersion(), e );
        }

        if ( Log.isLogging(SOAP_EVENT) )
        {	
            Log.log( SOAP_EVENT, "response from "+urn+"\n" + response + "\n");
        }

        // The property is removed on every path, because the catch above turns every Throwable
        // into a response.
        current.removeProperty( SOAP_REQUEST );

        return response;
    }


    private SOAPMessage invoke( IService service )
    {
        SOAPMessage response = null;
        try
        {
            // The operation is resolved from the service's WSDL before interceptors run, replacing
            // any operation already set on this message.
            operation = getSOAPOperation( service.getWSDL() );
            callInterceptors( RECEIVE_REQUEST );
            checkHeaders();
            // An exception already stored on this message aborts the call and comes back to the
            // client as a fault.
            if ( exception != null )
                throw exception;
            operation.readRequest( this );

            // The invocation gets this message's context, with the properties of the request.
            result = service.getReference().invoke( operation.method, args, context );
            response = new SOAPMessage( optimized, operation, args, context, result, getVersion() );
            
            // The response must be unoptimized if any sendResponse interceptor exists, because
            // interceptors need a parsed envelope.
            if ( response.getInterceptors( SEND_RESPONSE ) != null )
            	response.setOptimized( false );	// these steps require a parsed soap message.

            operation.writeResponse( response );
        } catch( Throwable e )
        {
            // A fault response keeps the request's context, so the sendResponse interceptors below
            // still find their context properties.
            response = new SOAPMessage( getVersion(), e );
            response.setContext( context );
        }
        
        // sendResponse interceptors and header writing run for both normal and fault responses.
        response.callInterceptors( SEND_RESPONSE  );
        response.writeHeaders();
        return response;
    }
    
    // parses the document and returns the associated SOAP operation object.
    private SOAPOperation getSOAPOperation( WSDL wsdl ) throws NoSuchMethodException, IOException
    {
        // determine operation as well as call parameter count
        Element call     = getCall();
        String  opName   = call.getName();
        int     length   = call.getElements().size();

        boolean async = getHeader( "http://www.themindelectric.com/", "async" ) != null;

        // get available SOAP Ports
        Service service  = (Service) wsdl.getServices().nextElement();

        Operations operations = service.getOperations( SOAPPort.class );
                            
        // first try to identify operation without parsing SOAP document.
        try
        {
            // The operation is matched first by element name and child count alone, so the
            // arguments need decoding only when that match is ambiguous.
            return (SOAPOperation) operations.getOperation( opName, length, async );
        } catch( MethodAmbiguityException ex )
        {
            // On ambiguity every argument is decoded so overloads can be told apart by the runtime
            // types of the values.
            EncodedReader reader = new EncodedReader( call, service.getWSDL().getNamespaces(), getIdRoot() );
            
            MIMEData [] attachments = getAttachments();
            if ( attachments != null )
            {
                for( int i=0; i<attachments.length; i++ )
                {
                	// Each attachment is registered under "cid:" plus its content id, when it has
                	// one, and always under its content label, so references in either form
                	// resolve.
                	if ( attachments[i].getContentId() != null )
                		reader.addObject( "cid:" + attachments[i].getContentId(), attachments[i] );
                	
                    reader.addObject( attachments[i].getContentLabel(), attachments[i] );
                }
            }
            
            // parse out the call arguments
            Value value;
            // The decoded values stay on the message for readRequest.
            args = new Object[length];
            Class [] argTypes = new Class[length];
            for( int i=0; i<length; i++ )
            {
                // Argument readers are numbered from 1, so reader i + 1 holds argument i; with two
                // arguments, readers 1 and 2 fill slots 0 and 1.
                value    = reader.getReaderAt( i + 1 ).readValue();
                this.args[i] = value.getObject();
                argTypes[i] = value.getType();
            }

            return (SOAPOperation) operations.getOperation( opName, argTypes, async );
        }
    }
    
    /**
     * Returns application-wide interceptors first, then those in this message's context, or null
     * when there are none. A null context fails here.
     */
    Vector getInterceptors( String property )
    {
    	Vector interceptors = null;
    	
    	Enumeration appInterceptors = Context.application().getProperties(property);
    	while( appInterceptors.hasMoreElements() )
    	{
    		if ( interceptors == null ) 
    			interceptors = new Vector();
    		
    		interceptors.addElement( appInterceptors.nextElement() );
    	}

    	Enumeration threadInterceptors = context.getProperties( property );
    	while( threadInterceptors.hasMoreElements() )
    	{
    		if ( interceptors == null ) 
    			interceptors = new Vector();
    		
    		interceptors.addElement( threadInterceptors.nextElement() );
    	}
    	    	
    	return interceptors;
    }
    
    void callInterceptors( String name)
    {
    	callInterceptors( getInterceptors(name) );
    }
    
    /**
     * Interceptors run in the order given, each on this message; an exception from one skips the
     * rest.
     */
    void callInterceptors( Vector interceptors )
    {
    	if ( interceptors == null )
    		return;
        	
        Enumeration e = interceptors.elements();
        while( e.hasMoreElements() )
        {
            ((ISOAPInterceptor) e.nextElement()).intercept( this );
        }
    }
    
    public Element newCall()
    {
        if ( optimized )
            return document.newRoot();
        else
            return document.getRoot().getElement( "Body" ).addElement();
    }

    public Element getCall()
    {
        // The call element is cached after the first lookup, and later document changes do not
        // refresh it.
        if ( call != null )
            return call;
            
        if ( optimized )
            call = document.getRoot();
        else 
            call = document.getRoot().getElement( "Body" ).getElementAt( 1 );
        
        return call;
    }

    public Element getResultRoot()
    {
        if ( optimized )
            return document.getRoot();
        else
            return document.getRoot().getElement( "Body" ).getElementAt( 1 );
    }
    
    public Element getWriterRoot()
    {
        if ( optimized )
            return null;
        else
            return document.getRoot().getElement( "Body" );
    }
    
    private static Hashtable newContext()
    {
        Hashtable context = new Hashtable();
        context.put( "xsi",     "http://www.w3.org/2001/XMLSchema-instance" );
        context.put( "xsd",     "http://www.w3.org/2001/XMLSchema" );
        context.put( "soap",    SOAP_ENVELOPE );
        context.put( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
        context.put( "tme",     "http://www.themindelectric.com/" );
        return context;
    }
    
    public static Hashtable getParseContext()
    {
        return parseContext;
    }
    
    void setEncoding()
    {
        String encoding = (String) Context.getProperty( context, XML_ENCODING );
        if ( encoding == null )
            return;
        
        // Optimized documents carry no XML declaration, so one is added before the encoding is
        // set.
        if ( optimized )
            document.addChild( new XMLDecl( Document.DECLARATION ) );
        
        document.getXMLDecl().setEncoding( encoding );
    }
}
