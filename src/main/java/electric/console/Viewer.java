/*
 * Produces the text and HTML fragments for the console's service inspector pages, loading the
 * service's WSDL for each request. Its operations come from the first SOAP binding only, and pages
 * select one by its index in that list. The method list, input form, output summary, SOAP action
 * and endpoint are all read from the WSDL. `invoke` turns form strings into typed arguments and
 * calls the operation through a registry-bound proxy. The Java generators write an interface or
 * helper source into a string.
 */
package electric.console;

import electric.net.soap.SOAPBinding;
import electric.net.soap.SOAPException;
import electric.net.soap.SOAPOperation;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.Strings;
import electric.util.Value;
import electric.util.html.HTML;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.wsdl.tools.WSDL2Java;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.XPath;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Viewer
  {
  /**
   * Compiled once and shared by all calls, since only the WSDL document changes between requests.
   */
  private static final XPath documentationXPath = new XPath( "service/documentation" );
  private static final XPath locationXPath = new XPath( "service/port/address/@location" );
  
  public static String methods( String url, String urn, String description, String className, String mode )
    throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
    {
    // The WSDL sits at the service URL plus ".wsdl": server "U" and URN "/calc" give
    // "U/calc.wsdl".
    String wsdl = url+urn+".wsdl";
    // Passes the service record on to every operation link so the next page can show it again; the
    // description is percent-encoded the same way as in Editor.save.
    String query = "&url="+url+"&urn="+urn+"&wsdl="+url+urn+".wsdl&description="+description.replace( "%", "%25" ).replace( "&", "%26" ).replace( "#", "%23" ).replace( "+", "%2B" )+"&className="+className+"&mode="+mode;
    
    return methods( getWSDL( wsdl ), "methodFrameset.esp", query );
    }

  public static String methods( String url )
    throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
    {
    // Used when only a WSDL location is known, so the links carry just the WSDL and lead to a
    // different frameset page.
    String query = "&wsdl="+url;
    return methods( getWSDL( url ), "methodFrameset2.esp", query );
    }

  private static String methods( WSDL wsdl, String next, String query )
    throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
    wsdl.getDocument();
    SOAPOperation operations[] = getOperations( wsdl );
    
    HTML html = new HTML();
    
    for (int i=0; i<operations.length; i++)
	    {
      SOAPOperation operation = operations[ i ];
      String name = operation.operation.getName();
      String documentation = operation.operation.getDocumentation();
      // Each link carries the operation's position in the binding; the query already begins with
      // "&", so it follows the index directly.
      html.link( next+"?index="+i+query).text( name );
      
      if (documentation != null)
	      html.text( " ("+documentation+")" );
      
      // No separator after the last operation; undocumented operations are joined by commas, and
      // documented ones end their line.
      if (i < operations.length - 1)
	      if (documentation == null)
	        html.text( ", " );
	      else
		      html.newline();
	    }
	    
    html.newline();
    
    return html.asString();
    }
  
  public static String description( String wsdl )
    throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
    {
    // "none" stands for no WSDL and is answered without loading anything.
    if (wsdl.equals( "none" ))
      return "none";

    // Reads the service-level documentation element; if it is absent the answer is also "none".
    String description = getWSDL( wsdl ).getDocument().getRoot().getTextString( documentationXPath );
    return description != null ? description : "none";
    }
  
  public static String endpoint( String wsdl )
    throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
    {
    // Takes the first port's address location attribute, or "none" when the WSDL has none.
    String endpoint = getWSDL( wsdl ).getDocument().getRoot().getAttributeValue( locationXPath );
    return endpoint != null ? endpoint : "none";
    }

  public static String soapAction( String wsdl, int index )
    throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
    {
    String soapAction = getOperation( getWSDL( wsdl ), index ).soapAction;
    // Both a null and an empty SOAP action are shown as "none".
    if (soapAction == null || soapAction.length() == 0)
      return "none";
    
    return soapAction;
    }
      
  public static String back( String url, String urn )
    throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
    return "inspector.esp?url="+url+"&urn="+urn;
    }

  public static String methodName( String wsdl, int index )
    throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
    {
    SOAPOperation operation = getOperation( getWSDL( wsdl ), index );
    return operation.operation.getName();
    }

  public static String inputs( String wsdl, int index )
    throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
    {
    SOAPOperation operation = getOperation( getWSDL( wsdl ), index );
    
    // The text boxes are named arg0, arg1 and so on, matching the argument positions that invoke
    // reads back.
    HTML html = new HTML().form( "post", "xxx" );

    if (operation.parameters.length == 0)
      html.bold().text( "none" ).newline();
    else   
      for (int p=0; p<operation.parameters.length; p++)
        {
        String name = operation.parameters[ p ].getName();
        html.bold().text( name+" " );
        String type = Reflect.getShortJavaName( operation.parameters[ p ].getJavaClass() );
        // Each box starts with the parameter's short Java type in angle brackets as a hint.
        html.textBox( "arg"+p, 30, -1, "<"+type+">" ).newline();
        }
 
    Elements elements = html.getElements();
    StringBuffer buffer = new StringBuffer();
    // The form's child elements are written one per line.
    while (elements.hasMoreElements())
      buffer.append( elements.next().toString() ).append( "\n" );
    
    return buffer.toString();
    }
    
  public static String outputs( String wsdl, int index )
    throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
    {
    SOAPOperation operation = getOperation( getWSDL( wsdl ), index );
    
    HTML html = new HTML();
    
    // A null return value means the operation returns nothing and is shown as "none".
    if (operation.returnValue == null)
      html.bold().text( "none" ).newline();
    else
      {
      html.bold().text( operation.returnValue.getName()+" " );
      String type = Reflect.getShortJavaName( operation.returnValue.getType().getJavaClass() );
      html.text( "<"+type+">" ).newline();
      }
    
    return html.toString();
    }
  
  private static SOAPOperation[] getOperations( WSDL wsdl )
    {
    // Only the first SOAP binding is used; a WSDL without one fails here with an index out of
    // bounds.
    SOAPBinding soapBinding = (SOAPBinding)wsdl.getBindings( SOAPBinding.class )[ 0 ];
    return soapBinding.getSOAPOperations();
    }
  
  private static SOAPOperation getOperation( WSDL wsdl, int index )
    {
    // An index beyond the binding's operations throws ArrayIndexOutOfBoundsException.
    return getOperations( wsdl )[ index ];
    }

  public static String invoke( String url, int index, String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6 )
    {
    // "none" is the state before the form has been sent, so no call is made.
    if (url.equals( "none" ))
      return "press send button to invoke method and see result";
    
    try
      {
      SOAPOperation operation = getOperation( getWSDL( url ), index );
      // Only seven argument slots exist; an operation with more parameters throws here and the
      // message is returned by the catch below.
      String args[] = new  String[]{ arg0, arg1, arg2, arg3, arg4, arg5, arg6 };
      
      Object argValues[] = new Object[ operation.parameters.length ];
      
      for (int p=0; p<argValues.length; p++)
         argValues[ p ] = Reflect.valueOf( args[ p ], operation.parameters[ p ].getJavaClass() );
      
      // The proxy is bound from the WSDL URL and called by operation name with the converted
      // values and their classes.
      Value value = Registry.bind( url ).invoke( operation.operation.getName(), argValues, operation.getArgClasses(), new Context() );
      return toString( value );
      }
    catch (SOAPException ex)
      {
      ex.printStackTrace();
      return ex.toString();
      }
    catch (Throwable ex)
      {
      ex.printStackTrace();
      return ex.toString();
      }
    }
  
  public static String toString( Value value )
    {
    Object object = value.getObject();
    // A null result is shown as the word "null".
    return object == null ? "null" : object.toString();
    }
 
 
 // java code generations 
 
  public static String javaInterface( String wsdl )
    throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
    {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter( stringWriter );
    
    WSDL theWSDL = getWSDL( wsdl );
    SOAPBinding theSOAPBinding = (SOAPBinding)theWSDL.getBindings( SOAPBinding.class )[ 0 ];

    // The service name is split into a Java package and a local class name; the interface takes
    // that name with an "I" prefix.
    String serviceName = WSDL2Java.getServiceName( theWSDL );
    String packageName = Strings.getJavaPackage( serviceName );
    String className = Strings.getLocalJavaName( serviceName );
    String interfaceName = "I"+className;
    
    WSDL2Java.writeInterface( theSOAPBinding, packageName, interfaceName,  printWriter, false );
    
    return stringWriter.toString();
    }
 
  public static String javaHelper( String wsdl )
    throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
    {
    WSDL theWSDL = getWSDL( wsdl );
    
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter( stringWriter );
    
    String serviceName = WSDL2Java.getServiceName( theWSDL );
    String packageName = Strings.getJavaPackage( serviceName );
    String className = Strings.getLocalJavaName( serviceName );
    String helperName = className;
    String interfaceName = "I"+helperName;
    
    // The helper gets the WSDL location as given, and refers to the interface by the same
    // "I"-prefixed name.
    WSDL2Java.writeHelper( packageName, helperName, interfaceName, wsdl,  printWriter );

    return stringWriter.toString();
    }
    
   private static WSDL getWSDL( String wsdl )
     throws WSDLException, RegistryException, ClassNotFoundException, ParseException, IOException
     {
     // Every public method loads its WSDL through this call, so a bad location surfaces as one of
     // the declared exceptions.
     return WSDLLoader.getWSDL( wsdl );
     }
  }
