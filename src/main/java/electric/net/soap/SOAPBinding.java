/*
 * Represents a WSDL binding that uses SOAP, holding its transport, its rpc or document style and
 * one SOAPOperation per operation. It is built either by parsing a binding element, whose soap
 * binding child supplies the transport and style, or from Java methods, in which case it also
 * builds a matching PortType. Once built, it can write itself back out as WSDL or as Java
 * interface source. It maps generic Operation objects to their SOAPOperation by identity.
 */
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

public final
class SOAPBinding extends Binding implements ISchemaConstants, IWSDLConstants, ISOAPConstants
{
  /**
   * Falls back to SOAP_HTTP_TRANSPORT when the parsed element gives none; bindings built from
   * methods always use it.
   */
  private String transport;
  /**
   * Parsed bindings default to document style, and bindings built from methods default to rpc.
   */
  private String style;

  /**
   * Starts empty and is replaced by a longer copy each time addSOAPOperation runs; callers of the
   * getters receive this same array.
   */
  private SOAPOperation[] operations = new SOAPOperation[0];
  
  /***************************************************************************************
   * Construct binding from the specifed element
   * @param wsdl  wsdl definition
   * @param name    binding name
   * @param element binding xml
   */
  public
  SOAPBinding( WSDL wsdl, String name, Element element )
    throws SchemaException, WSDLException
  {
    super( wsdl, name, element );

    // Transport and style come from the soap-namespace binding child, not from the binding element
    // itself.
    Element soap = element.getElement( SOAP_BINDING, "binding" );

    transport = soap.getAttributeValue( "transport" );
    if ( transport==null )
      transport = SOAP_HTTP_TRANSPORT;

    style = soap.getAttributeValue( "style" );
    if ( style==null )
      style = "document";

    // Each operation child becomes a SOAPOperation in document order. Style and transport are
    // already set before this loop, so each SOAPOperation built with this binding can see them.
    Elements elements = element.getElements( "operation" );
    while ( elements.hasMoreElements() ) {
      Element operation = elements.next();

      addSOAPOperation( new SOAPOperation( this, operation ) );
    }
  }

  /**
   * Convenience constructor which creates a new binding with one operation
   * for each of the given methods.<p>
   *
   * @param wsdl is the containing wsdl
   * @param name is the name of the binding
   * @param namespace is the namespace to give the binding
   * @param methods is the list of methods to use
   * @param context supplies the style, namespace and soapAction properties
   * @exception SchemaException is thrown due to XML Schema parsing problems
   * @exception WSDLException is thrown due to WSDL parsing problems
   */
  public
  SOAPBinding( WSDL wsdl, String name, String namespace, Method[] methods, Context context )
    throws SchemaException, WSDLException
  {
    super( wsdl, name, namespace );

    // This constructor makes its own PortType with the binding's name and namespace, and the loop
    // below fills it with each operation's Operation.
    portType = new PortType( wsdl, name, namespace );

    this.transport = SOAP_HTTP_TRANSPORT;

    style = (String)Context.getProperty( context, "style" );
    if ( style==null )
      style = "rpc";

    // rpc style pairs with encoded use and any other style with literal, so a context style of
    // "document" gives "literal".
    String use = style.equals( "rpc" ) ? "encoded" : "literal";
    // The namespace and soapAction read from the context are passed unchanged to every operation.
    String ns = (String)context.getProperty( NAMESPACE );
    Object action = context.getProperty( SOAP_ACTION );

    for ( int i=0; i<methods.length; i++ ) {
      // Each operation receives the full method array together with its own index.
      SOAPOperation operation = new SOAPOperation( this, methods, i, ns, use, action );

      // The Operation goes into the port type before the SOAPOperation is stored, so both lists
      // keep the same order as the methods.
      portType.addOperation( operation.operation );

      addSOAPOperation( operation );
    }
  }

  /**
   * Return information about this binding
   */
  public String
  toString()
  {
    return "SOAPBinding( "+namespace+":"+name+" )";
  }

  /*****************************************************************************
   * Return the rpc/document style
   */
  public String
  getStyle()
  {
    return style;
  }
  
  /*****************************************************************************
   * Return transport used by this binding.
   * <p>
   * By default this is the SOAP HTTP transport
   */
  public String
  getTransport()
  {
    return transport;
  }

  /*****************************************************************************
   * Adds a soap operation to this binding.
   */
  private void
  addSOAPOperation( SOAPOperation operation )
  {
    // ArrayUtil.addElement returns a new array that replaces the field, and the cast shows it
    // keeps the SOAPOperation element type.
    operations = (SOAPOperation[])ArrayUtil.addElement( operations, operation );
  }  

  /*****************************************************************************
   * Return the SOAPOperation which maps to the given operation
   */
  public SOAPOperation
  getSOAPOperation( Operation operation )
  {
    // Matches by reference rather than equals, so only the same Operation object held by a
    // SOAPOperation is found; any other input gives null.
    for ( int i=0; i<operations.length; i++ )
      if ( operations[i].operation==operation )
        return operations[i];

    return null;
  }
  
  /*****************************************************************************
   * Return the list of operations for this binding as an array of SOAPOperation
   * objects.
   */
  public SOAPOperation[]
  getSOAPOperations()
  {
    // Returns the internal array itself, so writing into it changes this binding.
    return operations;
  }  

  /**
   * Returns all the operations contained by this WSDL Provider.
   *
   * @return an array of all available IOperations. If no operations are defined then
   * a zero length array is returned.
   */
  public IOperation[]
  getOperations()
  {
    // Returns the same array as getSOAPOperations, typed as IOperation. It is empty, not null,
    // when no operations were added.
    return operations;
  }

  public void
  writeJava( PrintWriter out, String pkg, String javaName, boolean throwRemote )
    throws SchemaException
  {
    // Emits Java source for an interface: an optional package line, the imports that are needed,
    // then one method signature per operation.
    if ( pkg!=null )
      out.println( "package "+pkg+";\n" );
      
    if ( throwRemote )
      out.println( "import java.rmi.RemoteException;\n" );
    
    // The Async import is printed at most once, as soon as any operation reports itself as
    // asynchronous.
    for ( int i=0; i<operations.length; i++ ) {
      if ( operations[i].isAsync() ) {
        out.println( "import electric.util.async.Async;\n" );
        break;
      }
    }
      
    out.println( "public interface "+javaName );
    out.println( "  {" );
    
    for ( int i=0; i<operations.length; i++ ) {
      // Each signature is built with the package name passed in; throwRemote adds the same
      // RemoteException clause to every method.
      out.print( "  "+operations[i].getSignature( pkg ) );
      
      if ( throwRemote )
        out.print( " throws RemoteException" );
        
      out.println( ";" );
    }
      
    out.println( "  }" );
  }

  /*********************************************************************
   * create a new element 'binding' containing a description of the binding
   */
  public Element
  writeWSDL( Element definitions )
  {
    // The base class writes the binding element, and the soap binding child and each operation's
    // elements are then added to it.
    Element binding = super.writeWSDL( definitions );

    Element soapBinding = binding.addElement( "soap", "binding" );
    soapBinding.setAttribute( "style", style );
    soapBinding.setAttribute( "transport", transport );

    for ( int i=0; i<operations.length; i++ )
      operations[i].writeWSDL( binding );

    return binding;
  }
}
