/*
 * Describes one service operation's SOAP binding and uses it to turn calls into SOAP messages and
 * back. It is built either by reflection from a Java method or from a WSDL binding element. Both
 * binding constructors set the style, the message declarations and soapAction, then call
 * setParameters, which derives the parameter list, the return value and the in, out and attachment
 * counts that every later method reads. A client calls writeRequest and then readResponse; a
 * server calls readRequest and then writeResponse. Each pair indexes the SOAPMessage args array in
 * parameter order. getSignature and writeWSDL render the same state as Java text and WSDL.
 */
package electric.net.soap;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.util.async.Async;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.reflect.IOperation;
import electric.wsdl.Message;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.wsdl.WSDLException;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.complex.Sequence;
import electric.xml.io.mime.MIMEType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.rpc.In;
import electric.xml.rpc.InOut;
import electric.xml.rpc.Out;
import electric.xml.rpc.Parameter;
import electric.xml.rpc.Return;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

/**
 * Represents a method on the service the client wants to invoke.
 */
public final class SOAPOperation implements ISchemaConstants, ISOAPConstants, IOperation
{
  private static final SchemaElement[] NO_ELEMENTS = new SchemaElement[ 0 ];
  private static final Object[] NO_ARGS = new Object[ 0 ];
  /**
   * Log code that gates logging of caught exceptions before they are rethrown as RMI marshal or
   * unmarshal exceptions.
   */
  private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

  public SOAPBinding binding;
  public SOAPMessageDecl inputMessageDecl;
  public SOAPMessageDecl outputMessageDecl;
  public Operation operation;
  public String soapAction;
  public String style;

  public String requestName;
  public String responseName;
  /**
   * True when the style is unset or "rpc"; it selects both how parameters are derived and how the
   * call and response wrappers are named.
   */
  public boolean rpc;

  /**
   * Filled once by setParameterFlags; a zero count makes the request and response paths skip
   * creating a reader or writer.
   */
  public int inArgCount;
  public int outArgCount;
  public int attachmentCount;

  /**
   * Order defines positions in the SOAPMessage args array, so args[i] always belongs to
   * parameters[i].
   */
  public Parameter[] parameters;
  public Return returnValue;

  public Class[] argClasses;
  public Class[] inArgClasses;
  public Method method;

  /**
   * Use reflection to define this SOAPOperation.
   */

  public SOAPOperation( SOAPBinding binding, Method[] methods, int methodIndex, String namespace, String use, Object action ) throws SchemaException, WSDLException
  {
    this.binding = binding;  
    this.method = methods[ methodIndex ];  

    style = binding.getStyle();
    // A binding with no style is treated as rpc.
    rpc = style == null || style.equalsIgnoreCase( "rpc" );

    operation = new Operation( binding.getWSDL(), binding.getNamespace(), methods, methodIndex, "", "Result", rpc );

    if ( rpc && namespace == null )  // make a namespace up cuz nothing is given
      namespace = "http://tempuri.org/" + method.getDeclaringClass().getName();

    // Both declarations use the SOAP encoding style URI; when there is no output message,
    // outputMessageDecl stays null and isAsync reports true.
    inputMessageDecl = new SOAPMessageDecl( operation.getInput(), namespace, use, "http://schemas.xmlsoap.org/soap/encoding/", "input" );
    if ( operation.getOutput() != Operation.VOID )
      outputMessageDecl = new SOAPMessageDecl( operation.getOutput(), namespace, use, "http://schemas.xmlsoap.org/soap/encoding/", "output" );

    // A null action falls back to the operation name, a String is used unquoted, and an
    // ISOAPAction computes it from this object before setParameters has run; any other action type
    // leaves soapAction null.
    if ( action == null )
      soapAction = operation.getName();
    else
    if ( action instanceof String )
      soapAction = (String) action;
    else
    if ( action instanceof ISOAPAction )
      soapAction = ((ISOAPAction) action).getSOAPAction( this );
      
    // Runs last because parameter derivation needs operation and rpc to be set.
    setParameters();
  }
  
  /**
   * Sets only soapAction; every other field keeps its default.
   */
  public SOAPOperation( String soapAction )
  {
    this.soapAction = soapAction;
  }

  /**
   * Use the WSDL to define this SOAPOperation.
   */

  public SOAPOperation( SOAPBinding binding, Element wsdl ) throws SchemaException, WSDLException
  {
    this.binding = binding;
    String name = wsdl.getAttributeValue( "name" );

    Operation[] operations = binding.getPortType().getOperations();
    // Takes the first port type operation with this name that the binding has not already paired,
    // so repeated names are matched in port type order.
    for ( int i=0;i<operations.length;i++ )
    {
      if ( operations[i].getName().equals( name ) && binding.getSOAPOperation( operations[i] ) == null ) // make sure not taken
      {
        operation = operations[ i ];
        break;
      }
    }

    if ( operation == null )
      throw new WSDLException( "could not find operation "+name );

    Element opWSDL = wsdl.getElement( "operation" );
    // The value is wrapped in double quotes, so soapAction="urn:x" is stored as "urn:x" with
    // quotes, and a missing attribute gives a pair of quotes around nothing.
    if ( opWSDL != null && opWSDL.getAttributeValue( "soapAction" ) != null ) 
      soapAction = "\""+opWSDL.getAttributeValue( "soapAction" )+"\"";
    else
      soapAction = "\"\"";

    // An operation-level style overrides the binding style.
    style = opWSDL == null ? null : opWSDL.getAttributeValue( "style" );
    if ( style == null )
      style = binding.getStyle();
    rpc = style == null || style.equalsIgnoreCase( "rpc" );

    // A binding without an output element yields a null declaration, which makes the operation
    // async.
    inputMessageDecl = getMessageDecl( wsdl, "input", operation.getInput() );
    outputMessageDecl = getMessageDecl( wsdl, "output", operation.getOutput() );

    setParameters();
  }

  public String toString()
  {
    return "SOAPOperation( "+operation+" )";
  }

  public String getMethodName()
  {
    return operation.getName();
  }

  public boolean isAsync()
  {    
    // Async means no response message; it adds a header to requests, an Async argument on the
    // server and suppresses writeResponse.
    return outputMessageDecl == null;
  }

  public int getInArgCount()
  {
    return inArgCount;
  }

  public int getOutArgCount()
  {
    return outArgCount;
  }

  private void setParameters() throws SchemaException
  {
    if ( rpc )
      setRpcParameters();
    else
      setDocumentParameters();

    setParameterFlags();
  }

  private void setRpcParameters() throws SchemaException
  {
    // For operation getQuote the response wrapper is named getQuoteResponse.
    requestName = operation.getName();
    responseName = requestName+"Response";
    
    /*
     * if the parameters are ordered use the index values.
     * if not, then assume the return value is the first item
     * and use the out index values.
     */
    
    if ( operation.getArgNames() != null )
      setRpcOrderedParameters();
    else
      setRpcUnorderedParameters();
  }
  
  private void setRpcOrderedParameters()
  {
    Part[] outParts = operation.getOutput().getParts();
    String[] positions = operation.getArgNames();
    parameters = new Parameter[ positions.length ];
    // Indexes are 1-based positions within the request and response messages.
    int outIndex = 1;
    int inIndex = 1;
    
    if ( outParts.length > 0 )  // the first item is the return value
    {
      // The first output part is the return value only if no ordered parameter has its name; then
      // out indexes start at 2. Example: outputs [result, y], order [x, y] with x input only: x
      // becomes In 1 and y becomes InOut with out 2, in 2.
      if ( !operation.hasParameterWithName( outParts[ 0 ].getName() ) )
      {
        SchemaElement element = new SchemaElement( outParts[ 0 ].getName(), outParts[ 0 ].getType() );
        returnValue = new Return( element );
        outIndex++;
      }
    }

    for ( int i=0;i<positions.length;i++ )
    {
      Part part = operation.getPart( positions[ i ] );
      Part in = operation.getInput().getPart( part.getName() );
      Part out = operation.getOutput().getPart( part.getName() );
      
      SchemaElement element = new SchemaElement( part.getName(), part.getType() );
      
      // A part absent from the input is output only, one absent from the output is input only,
      // otherwise it travels both ways.
      if ( in == null )
        parameters[ i ] = new Out( element, outIndex++ );
      else
      if ( out == null )
        parameters[ i ] = new In( element, inIndex++ );
      else
        parameters[ i ] = new InOut( element, outIndex++, inIndex++ );
    }
  }
  
  private void setRpcUnorderedParameters() throws SchemaException
  {
    parameters = new Parameter[ 0 ];
    Part[] partsIn = operation.getInput().getParts();
    In in;
    
    // Every input part first becomes an In at its 1-based input position.
    for ( int i=0;i<partsIn.length;i++ )
    {
      SchemaElement schemaElement = new SchemaElement( partsIn[ i ].getName(), partsIn[ i ].getType() );
      in = new In( schemaElement, i+1 );
      parameters = (Parameter[]) ArrayUtil.addElement( parameters, in );
    }

    /*
     * look for an outgoing part matching a request part. if there's
     * a match then this is an 'inout' parameter. if there's no match
     * then this is an 'out' only parameter
     */

    Part[] partsOut = operation.getOutput().getParts();
    
    // Example: inputs [a, b], outputs [ret, b, c]: ret is unmatched and becomes the return value,
    // b becomes InOut with out 2 and in 2, and c becomes Out 3.
    for ( int i=0;i<partsOut.length;i++ )
    {
      boolean found = false;

      for ( int j=0;j<parameters.length;j++ )
      {
        if ( parameters[ j ].getName().equals( partsOut[ i ].getName() ) )
        {
          In inParm = (In) parameters[ j ];
          SchemaElement schemaElement = new SchemaElement( inParm.getName(), inParm.getType() );
          // Keeps the original request index and uses this part's 1-based output position as the
          // response index.
          parameters[ j ] = new InOut( schemaElement, i+1, ((In)parameters[ j ]).requestIndex );
          found = true;
          break;
        }
      }
      
      if ( !found )
      {
        SchemaElement schemaElement = new SchemaElement( partsOut[ i ].getName(), partsOut[ i ].getType() );
      
        // Only the first unmatched output part becomes the return value; later ones become Out
        // parameters.
        if ( returnValue == null )
          returnValue = new Return( schemaElement );
        else
        {
          Out outParm = new Out( schemaElement, i+1 );
          parameters = (Parameter[]) ArrayUtil.addElement( parameters, outParm );
        }
      }
    }
  }

  private void setDocumentParameters() throws SchemaException
  {
    // Document style reads only the first part of the input and output messages.
    SchemaElement request = operation.getInput().getParts()[ 0 ].getSchemaElement();
    Type requestType = request.getType();
    
    // An anonymous complex type is a wrapper: its element name becomes requestName and its
    // sequence children become In parameters 1..n.
    if ( requestType instanceof ComplexType  &&  ((ComplexType) requestType).getName() == null ) // only use parts if there's no type
    {
      requestName = request.getName();
      Type type = ((ComplexType)requestType).getChildType();
      
      if ( type != null )
      {
        SchemaElement[] elements = ((Sequence) type).getElements();
        parameters = new Parameter[ elements.length ];
          
        for ( int i=0;i<parameters.length;i++ )
          parameters[ i ] = new In( elements[ i ], i+1 );
      }
      else
        parameters = new Parameter[ 0 ];
    }
    else
    // The argument is a non-type element, a simple type, an array as a direct child of
    // the request, or an element with w/ a type but no parent. 
    {
      // requestName stays null here, so writeRequest writes the single argument directly into the
      // Body.
      parameters = new Parameter[] { new In( request, 1 ) };
    }

    //=== result

    SchemaElement result = operation.getOutput().getParts()[ 0 ].getSchemaElement();
    Type resultType = result.getType();

    // responseName is only set for a wrapped response, and writeResponse uses it, as writeRequest
    // uses requestName, to choose a wrapper element over writing into the body.
    if ( resultType instanceof ComplexType &&  ((ComplexType) resultType).getName() == null ) // only use parts if there's no type
    {
      ComplexType ctype = (ComplexType) resultType;
      responseName = result.getName();
      
      // Only the first child of the response wrapper becomes the return value; an empty wrapper
      // leaves none.
      Type type = ctype.getChildType();
      if ( type != null )
      {
        SchemaElement[] elements = ((Sequence)type).getElements();
        if ( elements.length > 0 )
          returnValue = new Return( elements[ 0 ] );
      }
    }
    else
      returnValue = new Return( result );
  }
  
  private void setParameterFlags() throws SchemaException
  {
    for ( int i=0;i<parameters.length;i++ )
    {
      Parameter parameter = parameters[ i ];
      // A parameter reporting both input and output adds to both counts.
      if ( parameter.isInput() )
        inArgCount++;
      if ( parameter.isOutput() )
        outArgCount++;
      if ( parameter.getType() instanceof MIMEType )
        attachmentCount++;
    }

    // A MIME return value counts as an attachment but not as an output argument.
    if ( returnValue != null && returnValue.getType() instanceof MIMEType )
      attachmentCount++;
  }

  public int getParameterCount()
  {
    return parameters.length;
  }

  /**
   * Synchronized and cached, so the class array is built once and the same array is returned
   * afterwards.
   */
  public synchronized Class[] getArgClasses() throws ClassNotFoundException
  {
    if ( argClasses != null )
      return argClasses;
      
    Class[] classes = new Class[ parameters.length ];
    for ( int i=0;i<parameters.length;i++ )
      classes[ i ] = parameters[ i ].getJavaClass();

    return argClasses = classes;      
  }
    
  public synchronized Class[] getInArgClasses() throws ClassNotFoundException
  {
    if ( inArgClasses != null )
      return inArgClasses;
      
    // Holds only input parameters, in parameter order, growing one element per match; it is
    // cached only once complete.
    Class[] classes = new Class[ 0 ];
    for ( int i=0;i<parameters.length;i++ )
    {
      if ( parameters[ i ].isInput() ) 
      {
        try
        {
          Class argClass = parameters[ i ].getType().getJavaClassWithCheck();
          classes = (Class[]) ArrayUtil.addElement( classes, argClass );  
        }
        catch ( SchemaException e )
        {
          if ( Log.isLogging( EXCEPTION_EVENT ) )
            Log.log( EXCEPTION_EVENT, e );
              
          // Throwing here skips the cache assignment, so a later call retries the lookup.
          throw new ClassNotFoundException(  e.toString() );
        }
      }
    }

    return inArgClasses = classes;      
  }
  
  private SOAPMessageDecl getMessageDecl( Element wsdl, String name, Message message ) throws WSDLException  
  {
    Element messageWSDL = wsdl.getElement( name );
    // Returns null when the binding has no element for this direction.
    if ( messageWSDL == null )
      return null;
    return new SOAPMessageDecl( messageWSDL, message, name );  
  }    

  public String getSOAPAction() 
  {
    return soapAction;
  }

  // request

  void writeRequest( SOAPMessage soapMessage ) throws RemoteException
  {
    // args must have at least one entry per parameter, since it is indexed in parallel with
    // parameters.
    Object[] args = soapMessage.getArgs();
    
    // MIME-typed input arguments are attached before the body is built.
    if ( attachmentCount > 0 )
      for ( int i=0;i<parameters.length;i++ )
      {
        try
        {
          if ( parameters[ i ].getType() instanceof MIMEType && parameters[ i ].isInput() )
            soapMessage.addAttachment( (MIMEData) parameters[ i ].getRawObject( args[ i ] ) );
        }
        catch ( SchemaException e )
        {
        }
      }

    if ( isAsync() )
    {
      Element async = new Element();
      async.setNamespace( "tme", "http://www.themindelectric.com/" );
      async.setName( "tme", "async" );
      soapMessage.addHeader( new SOAPHeaderElement( async ) );
    }      

    // An optimized message gets a bare document sharing the SOAPMessage parse context rather than
    // an encoding-specific envelope.
    if ( soapMessage.isOptimized() )
      soapMessage.setDocument( new Document( SOAPMessage.getParseContext() ) );
    else
    {
      soapMessage.setDocument( inputMessageDecl.newEnvelope() );
    }

    soapMessage.setEncoding();

    Element callNode = null;

    // rpc uses an n-prefixed element named after the operation in the input namespace; wrapped
    // document style uses requestName in the first parameter's namespace; unwrapped document style
    // writes into the Body itself.
    if ( rpc )
    {
      callNode = soapMessage.newCall();
      callNode.setNamespace( "n", inputMessageDecl.namespace );
      callNode.setName( "n", requestName );
    }
    else
    if  (requestName != null)
    {
      callNode = soapMessage.newCall();
      callNode.setNamespace( "", parameters[ 0 ].getNamespace() );
      callNode.setName( requestName );
    }
    else
    {
      callNode = soapMessage.getBody();
      callNode.setNamespace( "", parameters[ 0 ].getNamespace() );
    }

    // With no inputs the call element is left empty and no writer is created.
    if ( inArgCount > 0 )
    {
      try
      {                    
        IWriter writer = inputMessageDecl.getWriter( callNode, soapMessage.getWriterRoot() );
          
        // Every parameter receives its argument; writer errors become a MarshalException.
        for ( int i=0;i<parameters.length;i++ )
          parameters[ i ].writeRequest( writer, args[ i ] );
      }
      catch ( Exception e )
      {
        if ( Log.isLogging( EXCEPTION_EVENT ) )
          Log.log( EXCEPTION_EVENT, e );
          
        throw new MarshalException( e.toString() );
      }
    }
  }  

  void readResponse( SOAPMessage soapMessage ) throws RemoteException
  { 
    Element result = soapMessage.getResultRoot();

    // A Fault is stored as the call result wrapping a SOAPException rather than thrown here.
    if ( "Fault".equals( result.getName() ) ) // returning a fault soap message
      soapMessage.setResult( new Value( new SOAPException( result ) ) );
    else
    if ( outArgCount > 0  ||  returnValue != null )
    {
      try
      {
        /*
         * create a reader using the document encoding style
         */
        IReader reader = outputMessageDecl.getReader( result, soapMessage.getIdRoot() );
       
        // Attachments are registered under "cid:" plus the content id and under the content label,
        // so either form of reference resolves.
        if ( attachmentCount > 0 )
        {
          MIMEData[] mimeObjects = soapMessage.getAttachments();

          /*
           * load the attachments into the reader so
           * that anchor/href lookups will work correctly.
           */
          
          if ( mimeObjects != null )
            for ( int i=0;i<mimeObjects.length;i++)
            {
              MIMEData mimeObject = mimeObjects[ i ];
              if ( mimeObject.getContentId() != null )
                reader.addObject( "cid:"+mimeObject.getContentId(), mimeObject );
              reader.addObject( mimeObject.getContentLabel(), mimeObject );
            }
        }

        // Each parameter reads with its original request argument passed alongside the reader.
        Object[] args = soapMessage.getArgs(); 
        for ( int i=0;i<parameters.length;i++ )
          parameters[ i ].readResponse( reader, args[ i ] );

        // Output parameters alone give a Value.NULL result.
        if ( returnValue == null )
          soapMessage.setResult( Value.NULL );
        else
          soapMessage.setResult( returnValue.readResponse( reader, null ) );
      }
      catch ( Exception e )
      {
        if ( Log.isLogging( EXCEPTION_EVENT ) )
          Log.log( EXCEPTION_EVENT, e );
          
        throw new UnmarshalException( e.toString() );
      }
    }
    else
    {
      soapMessage.setResult( Value.NULL );
    }
  }

  // server side

  public void readRequest( SOAPMessage soapMessage ) throws RemoteException
  {
    // Null args means they must be parsed from the call element; preset args are only rebuilt when
    // outputs exist.
    if ( soapMessage.getArgs() == null )  
    {
      /*
       * the arguments are read out of the passed soap request.
       */

      IReader reader = null;
       
      // With no inputs the reader stays null and each parameter's readRequest receives null.
      if ( inArgCount > 0 )
      {
        reader = inputMessageDecl.getReader( soapMessage.getCall(), soapMessage.getIdRoot() );
       
        if ( attachmentCount > 0 )
        {
          MIMEData[] mimeObjects = soapMessage.getAttachments();

          /*
           * load the attachments into the reader so
           * that anchor/href lookups will work correctly.
           */
          
          if ( mimeObjects != null )
            for ( int i=0;i<mimeObjects.length;i++ )
            {
              MIMEData mimeObject = mimeObjects[ i ];
              if ( mimeObject.getContentId() != null )
                reader.addObject( "cid:"+mimeObject.getContentId(), mimeObject );
              reader.addObject( mimeObject.getContentLabel(), mimeObject );
            }
        }
      }
      
      Object[] args = new Object[ parameters.length ];
      
      try
      {
        for ( int i=0;i<parameters.length;i++ )
          args[ i ] = parameters[ i ].readRequest( reader ).getObject();
      }
      catch ( IOException e )
      {
        // Only IOException is converted; other exceptions propagate unchanged.
        throw new UnmarshalException( e.toString() );
      }

      soapMessage.setArgs( args );
    }
    else
    if ( outArgCount > 0 )
    {
      /*
       * the arguments are already present; rebuild the
       * argument array from them for each parameter.
       */
      
      Object[] arguments = soapMessage.getArgs();
      Object[] args = new Object[ parameters.length ];
 
      // Each parameter computes its value from the whole preset argument array.
      for ( int i=0;i<parameters.length;i++ )
        args[ i ] = parameters[ i ].valueOf( arguments );
      
      soapMessage.setArgs( args );
    }

    // Async operations get an extra Async argument built from the message's async transport.
    if ( isAsync() )
      soapMessage.addArg( new Async( soapMessage.getAsyncTransport() ) );
  }

  void writeResponse( SOAPMessage soapMessage ) throws RemoteException
  {
    /*
     * async operations send no response
     */
    
    if ( isAsync() )
      return;
    
    Object[] args = soapMessage.getArgs();
    
    // MIME output parameters and a MIME return value are attached before the body is built; a
    // schema error becomes a MarshalException.
    if ( attachmentCount > 0 )
    {
      try
      {
        /*
         * copy MIME output values and a MIME result to the attachments
         */

        for ( int i=0;i<parameters.length;i++ )
          if ( parameters[ i ].getType() instanceof MIMEType  &&  parameters[ i ].isOutput() )
            soapMessage.addAttachment( (MIMEData) parameters[ i ].getRawObject( args[ i ] ) );

        if ( returnValue != null && returnValue.getType() instanceof MIMEType )
          soapMessage.addAttachment( (MIMEData) soapMessage.getResult().getObject() );
      }
      catch ( SchemaException e )
      {
        throw new MarshalException( e.toString() );
      }
    }
    
    // Unlike the request, a non-optimized response envelope takes the binding's namespace version.
    if ( soapMessage.isOptimized() )
      soapMessage.setDocument( new Document( SOAPMessage.getParseContext() ) );
    else
      soapMessage.setDocument( outputMessageDecl.newEnvelope( binding.getNamespaces().getVersion() ) ); 

    soapMessage.setEncoding();

    Element callNode = null;

    // rpc wraps the response in an n-prefixed element named responseName in the output namespace.
    if ( rpc )
    {
      callNode = soapMessage.newCall();
      callNode.setNamespace( "n", outputMessageDecl.namespace );
      callNode.setName( "n", responseName );  /* use <methodName>Response as the document wrap tag */
    }
    else
    if ( responseName != null )  // document with wrapper
    {
      callNode = soapMessage.newCall();
      callNode.setNamespace( "", parameters[ 0 ].getNamespace() );
      callNode.setName( responseName );
    }
    else   // document without wrapper
    {
      // Unwrapped document responses use the return value's namespace on the Body.
      callNode = soapMessage.getBody();
      callNode.setNamespace( "", returnValue.getNamespace() );
    }

    if ( outArgCount > 0  ||  returnValue != null )
    {
      try
      {
        IWriter writer = outputMessageDecl.getWriter( callNode, soapMessage.getWriterRoot() );

        // The return value is written before the parameters, so it precedes output parameters in
        // the response.
        if ( returnValue != null )
          returnValue.writeResponse( writer, soapMessage.getResult().getObject() );
              
        for ( int i=0;i<parameters.length;i++ )
          parameters[ i ].writeResponse( writer, args[ i ] );  
      }
      catch ( Exception e )
      {
        if ( Log.isLogging( EXCEPTION_EVENT ) )
          Log.log( EXCEPTION_EVENT, e );
          
        throw new MarshalException( e.toString() );
      }
    }
  }

  /**
   * Returns a Java declaration for this operation
   */
   
  public String getSignature( String javaPackage ) throws SchemaException
  {
    // Example: for a non-async operation echo returning a type named String, with one parameter s
    // whose Java name is String, the text is "String echo( String s )".
    StringBuffer buffer = new StringBuffer();
    
    //=== return value
    
    if ( returnValue != null )
      buffer.append( getJavaName( returnValue, javaPackage ) ).append( ' ' );
    else
      buffer.append( "void " );
      
    buffer.append( operation.getName() );
  
    if ( parameters.length == 0 )
    {
      // Async operations append an Async result parameter after any others.
      if ( isAsync() )
        buffer.append( "( Async result )" );
      else
        buffer.append( "()" );
    }
    else
    {
      buffer.append( "( " );
  
      for ( int i=0;i<parameters.length;i++ )
      {
        buffer.append( getJavaName( parameters[ i ], javaPackage ) ).append( ' ' );
        buffer.append( parameters[ i ].getName() );
        
        if ( i < parameters.length-1 )
          buffer.append( ", " );
        else
        if ( isAsync() )
          buffer.append( ", Async result" );
      }    
  
      buffer.append( " )" );
    }
  
    return buffer.toString();
  }
  
  private String getJavaName( Parameter parameter, String javaPackage ) throws SchemaException
  {
    String result = null;
    
    // Out parameters are declared with their holder class rather than the value type.
    if ( parameter instanceof Out )
      result = ((Out) parameter).getHolderClassName();
    else
      result = parameter.getType().getJavaName();

    // Names in the target package or starting with java.lang are shortened through
    // Strings.getLocalJavaName.
    if ( ArrayUtil.equals( Strings.getJavaPackage( result ), javaPackage ) || result.startsWith( "java.lang" ) )
      result = Strings.getLocalJavaName( result );
      
    return result;
  }

  void writeWSDL( Element parent )
  {
    // Writes soapAction as stored, so WSDL-built operations keep their quotes; style is written
    // only when set.
    Element operationElement = parent.addElement( "operation" ); 
    operationElement.setAttribute( "name", operation.getName() );
    
    Element soapOperation = operationElement.addElement( "soap", "operation" );
    soapOperation.setAttribute( "soapAction", soapAction );
    
    if ( style != null )
      soapOperation.setAttribute( "style", style );
      
    // Message declarations are written only for directions that exist, so async operations get no
    // output element.
    if ( inputMessageDecl != null )
      inputMessageDecl.writeWSDL( operationElement );
    
    if ( outputMessageDecl != null )
      outputMessageDecl.writeWSDL( operationElement );
  }
}
