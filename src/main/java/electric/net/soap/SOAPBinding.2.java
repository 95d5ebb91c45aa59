package electric.net.soap;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.reflect.IOperation;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.PrintWriter;
import java.lang.reflect.Method;

public final class SOAPBinding 
  extends Binding 
  implements ISchemaConstants, IWSDLConstants, ISOAPConstants
{
  private String transport;
  private String style;
  private SOAPOperation[] operations;
  
  
  /***************************************************************************************
  * Construct binding from the specifed element
  * @param wsdl  wsdl definition
  * @param name    binding name
  * @param element binding xml
  */
  public SOAPBinding( WSDL wsdl, String name, Element element  )
		throws SchemaException, WSDLException
  {
    super( wsdl, name, element );
    operations = new SOAPOperation[0];
		
    // create soap transport
    Element soapBinding = element.getElement( SOAP_BINDING, "binding" );
    transport = soapBinding.getAttributeValue( "transport" );
		
    if ( transport == null )
      transport = SOAP_HTTP_TRANSPORT;
			
    // get soap binding style
    style = soapBinding.getAttributeValue( "style" );
    
    if ( style == null )
      style = "document";
    
    // create soap operations
    Elements list = element.getElements( "operation" );
		
    while ( list.hasMoreElements() )
    {
      addSOAPOperation( new SOAPOperation( this, list.next() ) );
    }

  }

  public SOAPBinding( WSDL wsdl, String name, String javaClass, Method[] methods, Context context )
    throws SchemaException, WSDLException
  {
    super( wsdl, name, javaClass );
    operations = new SOAPOperation[0];
    portType = new PortType( wsdl, name, javaClass );
    transport = SOAP_HTTP_TRANSPORT;
    
    style = (String)Context.getProperty( context, "style" );
    
    
    if ( style == null )
      style = "rpc";

    String use = style.equals( "rpc" )? "encoded" : "literal";

    String namespace = (String)context.getProperty( "namespace" );
    Object soapAction = context.getProperty( SOAP_ACTION );

    for( int i=0; i<methods.length; i++ )
    {
      SOAPOperation operation = new SOAPOperation( this, methods, i, namespace, use, soapAction );
      portType.addOperation( operation.operation );
      addSOAPOperation( operation );
    } 
  }


  /**
  * Return information about this binding
  */
  public String toString()
  {
    return "SOAPBinding( " + namespace + ":" + name + " )";
  }


  /*****************************************************************************
  * Return the rpc/document style
  */
  public String getStyle()
  {
    return style;
  }
  
  
  /*****************************************************************************
   * Return transport used by this binding.
   * <p> 
   * By default this is the SOAP HTTP transport
   */
  public String getTransport()
  {
    return transport;
  }
  
  
  /*****************************************************************************
   * Adds a soap operation to this binding.
   */
  private void addSOAPOperation( SOAPOperation soapOperation )
  {
    operations = (SOAPOperation[])ArrayUtil.addElement( operations, soapOperation );
  }	

  /*****************************************************************************
   * Return the SOAPOperation which maps to the given operation
   */
  public SOAPOperation getSOAPOperation( Operation operation )
  {
    for( int i=0; i<operations.length; i++ )
    {
      if ( operations[i].operation == operation )
        return operations[i];
    }
    return null;
  }	



  /*****************************************************************************
   * Return the list of operations for this binding as an array of SOAPOperation
   * objects.
   */
  public SOAPOperation[] getSOAPOperations()
  {
    return operations;
  }
  

  
  /***************************************************************************************
  * Return list of operations covered by this binding as an array of IOperation objects
  * @return list of operations
  */
  public IOperation[] getOperations()
  {
    return operations;
  }	




  /*****************************************************************************
   * Write java interface file.
   */
  public void writeJava( PrintWriter jout, String packageName, String 
      interfaceName, boolean throwRemote ) throws SchemaException
  {
    if ( packageName != null )
      jout.println( "package " + packageName + ";\n" );
    
    if ( throwRemote )
      jout.println( "import java.rmi.RemoteException;\n" );
    
    for( int i=0; i<operations.length; i++ )
    {
      if ( operations[i].isAsync() ) 
      {
        jout.println( "import electric.util.async.Async;\n" );
        break;
      }
    }
    
    jout.println( "public interface " + interfaceName );
    jout.println( "  {" );
    
    for( int i=0; i<operations.length; i++ )
    {
      jout.print( "  " + operations[i].getSignature( packageName ) );
      
      if ( throwRemote )
        jout.print( " throws RemoteException" );
      
      jout.println( ";" );
    }
    
    
    jout.println( "  }" );
  }
  
  

  /*********************************************************************
  * create a new element 'binding' containing a description of the binding
  */  
  public Element writeWSDL( Element definitions )
  {
    Element binding = super.writeWSDL( definitions );
    Element soapBinding = binding.addElement( "soap", "binding" );
    
    soapBinding.setAttribute( "style", style );
    soapBinding.setAttribute( "transport", transport );
		
    for( int i=0; i<operations.length; i++ )
    {
      operations[i].writeWSDL( binding );
    }
    
    return binding;
  }
		


}
