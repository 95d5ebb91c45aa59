/*
 * Builds WSDL by reflection over Calc and checks its types, messages, port type, SOAP and HTTP
 * GET/POST bindings and service. It then writes the WSDL to a file and reads it back, comparing
 * the two through describe. Other tests feed the loader documents that are not WSDL or that lack a
 * soapAction. One loads the hand-written HAND document to check how its bindings are written again
 * and how a call is built from it. Platform startup runs once first through the class-level setup,
 * and every file goes into a per-test temporary folder.
 */
package electric.wsdl;

import electric.net.getpost.HTTPBinding;
import electric.net.soap.ISOAPInterceptor;
import electric.net.soap.SOAPBinding;
import electric.net.soap.SOAPHeaderElement;
import electric.net.soap.SOAPMessage;
import electric.net.soap.SOAPOperation;
import electric.net.soap.http.SOAPHTTPReference;
import electric.platform.Platform;
import electric.util.Context;
import electric.util.XURL;
import electric.util.reflect.Reflect;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * WSDL generated from a class, written, and read back from a file.
 */
public class WSDLTest
{
   /**
    * Written into the generated service port only; no test sends to this address.
    */
   static final String ENDPOINT = "http://127.0.0.1:18502/soap/urn:calc";

   /**
    * Its public fields become a complex type in the schema, used for the first part of move.
    */
   public static class Point
   {
      public double x;
      public String name;
   }

   /**
    * The operations the WSDL is generated from; their bodies are never run.
    */
   public static class Calc
   {
      public int add( int a, int b ) { return a + b; }
      public String greet( String s ) { return "hi " + s; }
      public int[] twice( int[] a ) { return a; }
      public Point move( Point p, double dx ) { return p; }
   }

   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   /**
    * Runs once for the class, before any WSDL is generated or read.
    */
   @BeforeClass
   public static void start()
   {
      // runs SOAP.startup and GetPostHandler.startup among the rest
      Platform.startup();
   }

   static WSDL generate() throws Exception
   {
      // Calc's public methods filtered against Object, leaving add, greet, twice and move as the
      // operations the tests look for.
      Method[] methods = Reflect.getMethodsNotImplementedBy( Calc.class.getMethods(), new Class[]{ Object.class } );
      // Service name, namespace, endpoint and documentation text; the first test finds that text
      // in the service element.
      return WSDLLoader.getWSDL( "Calc", "http://tempuri.org/Calc", new XURL[]{ new XURL( ENDPOINT ) }, "a calculator", new Context(), methods );
   }

   File save( WSDL wsdl ) throws Exception
   {
      // The file name is the same on every call; the temporary folder is fresh for each test.
      File file = new File( dir.getRoot(), "calc.wsdl" );
      wsdl.getDocument().write( file );
      return file;
   }

   /**
    * Returns the first child with that tag whose name attribute matches. fail throws, so the
    * return null only satisfies the compiler.
    */
   static Element named( Element root, String tag, String name )
   {
      for( Elements e = root.getElements( tag ); e.hasMoreElements(); )
      {
         Element element = e.next();
         if ( name.equals( element.getAttributeValue( "name" ) ) )
            return element;
      }

      fail( "no " + tag + " " + name + " in\n" + root );
      return null;
   }

   /**
    * operations, parts and their types of every port type, then the endpoints
    */
   static String describe( WSDL wsdl )
   {
      // Gives one line per operation: PortType.operation, then an in entry per input part and an
      // out entry per output part, each written as name:namespace:type. Comparing two descriptions
      // therefore also compares the order the enumerations return.
      StringBuffer buffer = new StringBuffer();
      for( Enumeration e = wsdl.getNamespaces().getItems( PortType.class ); e.hasMoreElements(); )
      {
         PortType portType = (PortType)e.nextElement();
         Operation[] operations = portType.getOperations();
         for( int i = 0; i < operations.length; i++ )
         {
            buffer.append( portType.getName() + "." + operations[ i ].getName() );
            // Every Calc operation has both an input and an output message.
            Part[] parts = operations[ i ].getInput().getParts();
            for( int j = 0; j < parts.length; j++ )
               buffer.append( " in " + parts[ j ].getName() + ":" + parts[ j ].getType().getNamespace() + ":" + parts[ j ].getType().getName() );

            parts = operations[ i ].getOutput().getParts();
            for( int j = 0; j < parts.length; j++ )
               buffer.append( " out " + parts[ j ].getName() + ":" + parts[ j ].getType().getNamespace() + ":" + parts[ j ].getType().getName() );

            buffer.append( "\n" );
         }
      }

      // The endpoints are listed after all the operations.
      XURL[] endpoints = wsdl.getEndpoints();
      for( int i = 0; i < endpoints.length; i++ )
         buffer.append( endpoints[ i ] + "\n" );

      return buffer.toString();
   }

   @Test
   public void generatesTypesMessagesPortTypeBindingsAndService() throws Exception
   {
      Element root = generate().getDocument().getRoot();

      Element types = root.getElement( "types" );
      assertNotNull( root.toString(), types );
      String schemas = types.toString();
      // The trailing quote ties the match to the end of a quoted attribute value, so only a name
      // ending in Point counts.
      assertTrue( schemas, schemas.indexOf( "Point'" ) != -1 );
      // int[] is described by a type named ArrayOfint.
      assertTrue( schemas, schemas.indexOf( "name='ArrayOfint'" ) != -1 );

      Element request = named( root, "message", "addRequest" );
      // arg1 is add's second parameter, typed as an XML Schema int.
      assertEquals( "xsd:int", named( request, "part", "arg1" ).getAttributeValue( "type" ) );
      assertNotNull( named( root, "message", "greetResponse" ) );
      // Only the suffix is checked, which leaves the type's prefix open.
      assertTrue( named( named( root, "message", "moveRequest" ), "part", "arg0" ).getAttributeValue( "type" ).endsWith( "Point" ) );
      // Return values sit in a part named Result; the leading colon requires a prefixed type name.
      assertTrue( named( named( root, "message", "twiceResponse" ), "part", "Result" ).getAttributeValue( "type" ).endsWith( ":ArrayOfint" ) );

      assertNotNull( named( named( root, "portType", "Calc" ), "operation", "move" ) );

      Element soap = named( root, "binding", "Calc" );
      // The soap binding element nested in the binding named Calc declares rpc style.
      assertEquals( "rpc", soap.getElement( "binding" ).getAttributeValue( "style" ) );
      // Each operation of the SOAP binding carries its own nested operation element.
      assertNotNull( named( soap, "operation", "twice" ).getElement( "operation" ) );
      // Next to the SOAP binding, the generated document holds HTTP GET and POST bindings, told
      // apart by their name suffixes.
      assertEquals( "GET", named( root, "binding", "Calc-HttpGet" ).getElement( "binding" ).getAttributeValue( "verb" ) );
      assertEquals( "POST", named( root, "binding", "Calc-HttpPost" ).getElement( "binding" ).getAttributeValue( "verb" ) );

      Element service = named( root, "service", "Calc" );
      // The description passed to getWSDL comes back as the service documentation.
      assertEquals( "a calculator", service.getElement( "documentation" ).getTextString() );
      assertEquals( ENDPOINT, named( service, "port", "Calc" ).getElement( "address" ).getAttributeValue( "location" ) );
   }

   @Test
   public void readsBackWhatItWrote() throws Exception
   {
      WSDL wsdl = generate();
      // Reading back from the written file must yield the same description as the WSDL held in
      // memory.
      WSDL read = WSDLLoader.getWSDL( save( wsdl ).getPath() );

      assertEquals( describe( wsdl ), describe( read ) );
      // Guards against both descriptions being empty, which would make the equality pass
      // trivially.
      assertTrue( describe( read ), describe( read ).indexOf( "Calc.move in arg0:" ) != -1 );
      // Three bindings in all, matching the generated document.
      assertEquals( 1, read.getBindings( SOAPBinding.class ).length );
      assertEquals( 2, read.getBindings( HTTPBinding.class ).length );
   }

   @Test
   public void aFileThatIsNotWSDLFails() throws Exception
   {
      // Well-formed XML whose root is not definitions.
      File html = dir.newFile( "page.wsdl" );
      write( html, "<html><body/></html>" );
      try
      {
         WSDLLoader.getWSDL( html.getPath() );
         fail();
      }
      catch( WSDLException e )
      {
         // The message names definitions, the root element the loader requires.
         assertTrue( e.getMessage(), e.getMessage().indexOf( "definitions" ) != -1 );
      }

      File text = dir.newFile( "text.wsdl" );
      // Text that is not XML fails in the parser, before any WSDL check.
      write( text, "not xml" );
      try
      {
         WSDLLoader.getWSDL( text.getPath() );
         fail();
      }
      catch( ParseException e )
      {
         assertNotNull( e.getMessage() );
      }
   }

   @Test
   public void anOperationWithoutSoapActionSendsAnEmptyOne() throws Exception
   {
      Document document = generate().getDocument();
      // The nested soap:operation of add in the SOAP binding; its soapAction attribute is removed
      // before the document is saved.
      Element operation = named( named( document.getRoot(), "binding", "Calc" ), "operation", "add" ).getElement( "operation" );
      operation.removeAttribute( "soapAction" );
      File file = new File( dir.getRoot(), "noaction.wsdl" );
      document.write( file );

      WSDL read = WSDLLoader.getWSDL( file.getPath() );
      // Operations are looked up by name and parameter count: two for add, one for greet.
      Operations operations = read.getOperationsForBindingClass( SOAPBinding.class );
      // A missing soapAction reads as a quoted empty string, while one that is present comes back
      // with its quotes.
      assertEquals( "\"\"", ((SOAPOperation)operations.getOperation( "add", 2 )).getSOAPAction() );
      assertEquals( "\"greet\"", ((SOAPOperation)operations.getOperation( "greet", 1 )).getSOAPAction() );
   }

   /**
    * echo: a document with a bare request and a wrapped response; send: a literal body in a
    * mime:multipartRelated; put: only a mime:content
    */
   static final String HAND = "<definitions targetNamespace='urn:t' xmlns:tns='urn:t' xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
      + " xmlns:mime='http://schemas.xmlsoap.org/wsdl/mime/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'><types><xsd:schema targetNamespace='urn:t'><xsd:element name='text' type='xsd:string'/>"
      + "<xsd:element name='echoResponse'><xsd:complexType><xsd:sequence><xsd:element name='result' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:element></xsd:schema></types>"
      + "<message name='echoIn'><part name='text' element='tns:text'/></message><message name='echoOut'><part name='out' element='tns:echoResponse'/></message>"
      + "<message name='sendIn'><part name='name' type='xsd:string'/><part name='file' type='xsd:base64Binary'/></message><message name='sendOut'><part name='Result' type='xsd:string'/></message>"
      + "<portType name='T'><operation name='echo'><input message='tns:echoIn'/><output message='tns:echoOut'/></operation>"
      + "<operation name='send'><input message='tns:sendIn'/><output message='tns:sendOut'/></operation><operation name='put'><input message='tns:sendIn'/><output message='tns:sendOut'/></operation></portType>"
      + "<binding name='T' type='tns:T'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
      + "<operation name='echo'><soap:operation soapAction='echo'/><input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation>"
      + "<operation name='send'><soap:operation soapAction='send' style='rpc'/><input><mime:multipartRelated><mime:part><soap:body use='literal' namespace='urn:t'/></mime:part>"
      + "<mime:part><mime:content part='file' type='text/plain'/></mime:part></mime:multipartRelated></input><output><soap:body use='literal' namespace='urn:t'/></output></operation>"
      + "<operation name='put'><soap:operation soapAction='put' style='rpc'/><input><mime:content part='file' type='text/plain'/></input><output><soap:body use='literal' namespace='urn:t'/></output></operation></binding>"
      + "<service name='T'><port name='T' binding='tns:T'><soap:address location='http://127.0.0.1:18130/t'/></port></service></definitions>";

   @Test
   public void aHandWrittenBindingIsWrittenAndSentAsItDeclares() throws Throwable
   {
      File file = new File( dir.getRoot(), "hand.wsdl" );
      write( file, HAND );
      WSDL read = WSDLLoader.getWSDL( file.getPath() );
      // The hand-written document has one SOAP binding, T.
      SOAPBinding binding = (SOAPBinding)read.getBindings( SOAPBinding.class )[ 0 ];
      // Writing the binding again must keep what each operation declared.
      Element written = binding.writeWSDL( new Element( "definitions" ) );
      // send keeps use='literal' on the body inside its multipartRelated.
      assertEquals( "literal", named( written, "operation", "send" ).getElement( "input" ).getElement( "multipartRelated" ).getElement( "part" ).getElement( "body" ).getAttributeValue( "use" ) );
      // put declared only a mime:content, yet it is written inside a multipartRelated whose body
      // part carries no use attribute.
      assertNull( named( written, "operation", "put" ).getElement( "input" ).getElement( "multipartRelated" ).getElement( "part" ).getElement( "body" ).getAttributeValue( "use" ) );

      // A one-slot array lets the anonymous interceptor hand the message back to the test.
      final SOAPMessage[] sent = { null };
      Context context = new Context();
      // Registered as sendRequest and run on the outgoing message, so the message is caught even
      // though the connection then fails.
      context.addProperty( "sendRequest", new ISOAPInterceptor()
      {
         public void intercept( SOAPMessage message )
         {
            SOAPHeaderElement header = new SOAPHeaderElement( "trace" );
            header.setMustUnderstand( true );
            message.addHeader( header );
            sent[ 0 ] = message;
         }
      } );
      try
      {
         // nothing listens there
         new SOAPHTTPReference( read, new XURL( "http://127.0.0.1:18130/t" ) ).invoke( "echo", new String[]{ "hi" }, context );
         // Reached only if invoke returns instead of throwing.
         fail();
      }
      catch( java.rmi.ConnectException e )
      {
      }
      String envelope = sent[ 0 ].toString();
      // The header added by the interceptor is written with mustUnderstand as 1.
      assertTrue( envelope, envelope.contains( "<trace mustUnderstand='1'/>" ) );
      Element call = sent[ 0 ].getCall();
      // echo is document style with a bare request, so the body's child is the part's element,
      // text in urn:t, holding the argument, and not an element named after the operation.
      assertEquals( "text", call.getName() );
      assertEquals( "urn:t", call.getNamespace() );
      assertEquals( "hi", call.getTextString() );
   }

   /**
    * Writes UTF-8, the XML default for a document with no declaration, which HAND lacks.
    */
   static void write( File file, String text ) throws Exception
   {
      FileOutputStream output = new FileOutputStream( file );
      output.write( text.getBytes( "UTF-8" ) );
      output.close();
   }
}
