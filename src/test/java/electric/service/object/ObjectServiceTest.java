/*
 * Wraps a plain Calc object in ObjectService and checks three ways to reach its methods. The first
 * is direct invocation through its reference, with string or typed arguments. The second is a SOAP
 * request dispatched through a proxy that records the Context of the call, and the third is the
 * WSDL operations generated for its public methods. The SOAP test starts the Platform and an HTTP
 * server on 18132; in finally it unpublishes the service and shuts the server down.
 */
package electric.service.object;

import electric.net.http.WebServer;
import electric.net.soap.SOAPBinding;
import electric.net.soap.SOAPMessage;
import electric.platform.Platform;
import electric.reference.IReference;
import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.service.IService;
import electric.util.Context;
import electric.wsdl.Operations;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * An object wrapped as a service: calls through its reference and its WSDL.
 */
public class ObjectServiceTest
{
   public static class Point
   {
      public double x;
   }

   public static class Calc
   {
      /**
       * A single shared instance, so the test can use assertSame to check that the caller gets
       * this very exception.
       */
      static final IOException BOOM = new IOException( "boom" );

      public int add( int a, int b ) { return a + b; }
      /**
       * Returns a new Point and leaves the argument unchanged.
       */
      public Point move( Point p, double dx ) { Point q = new Point(); q.x = p.x + dx; return q; }
      public void fail() throws IOException { throw BOOM; }
   }

   @Test
   public void itsReferenceInvokesMethodsByName() throws Throwable
   {
      IReference reference = new ObjectService( new Calc() ).getReference();

      // The strings "2" and "3" are converted to the int parameters, giving 5.
      assertEquals( new Integer( 5 ), reference.invoke( "add", new String[]{ "2", "3" }, new Context() ).getObject() );
      // Typed arguments pass their classes explicitly: 3 and 4 give 7.
      assertEquals( new Integer( 7 ), reference.invoke( "add", new Object[]{ new Integer( 3 ), new Integer( 4 ) }, new Class[]{ Integer.class, Integer.class }, new Context() ).getObject() );

      Point p = new Point();
      p.x = 1;
      // double.class matches the primitive parameter although the value is a Double; 1 moved by 2
      // gives 3.0.
      Point moved = (Point)reference.invoke( "move", new Object[]{ p, new Double( 2 ) }, new Class[]{ Point.class, double.class }, new Context() ).getObject();
      assertEquals( 3.0, moved.x, 0 );

      try
      {
         reference.invoke( "fail", new String[ 0 ], new Context() );
         fail();
      }
      catch( IOException e )
      {
         // The same exception object arrives, not wrapped in another.
         assertSame( Calc.BOOM, e );
      }
   }

   @Test
   public void aSOAPRequestReachesTheServiceWithItsContext() throws Exception
   {
      Platform.startup();
      HTTP.startup( "http://127.0.0.1:18132/soap", null, null, null );
      final ObjectService calc = new ObjectService( new Calc() );
      final Context[] seen = { null };
      // The proxy passes every call to calc except getReference, which returns the proxy itself,
      // so invoke calls return to this handler; each invoke call saves its last argument, the
      // Context.
      Object service = Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ IService.class, IReference.class }, new InvocationHandler()
      {
         public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
         {
            if ( method.getName().equals( "invoke" ) )
               seen[ 0 ] = (Context)args[ args.length - 1 ];
            return method.getName().equals( "getReference" ) ? proxy : method.invoke( calc, args );
         }
      } );
      // Publishes calc under objectservicetest; the request below is handed to the proxy directly
      // with that path.
      Registry.publish( "objectservicetest", calc );
      try
      {
         Context context = new Context();
         String envelope = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
            + "<soap:Body><n:add xmlns:n='http://tempuri.org/electric.service.object.ObjectServiceTest$Calc'><arg0 xsi:type='xsd:int'>2</arg0><arg1 xsi:type='xsd:int'>3</arg1></n:add></soap:Body></soap:Envelope>";
         SOAPMessage response = new SOAPMessage( false, envelope.getBytes( "UTF-8" ), context ).invoke( service, "objectservicetest" );
         assertFalse( response.toString(), response.isFault() );
         // The Context given to the SOAPMessage is the same object that reached the service's
         // invoke.
         assertSame( context, seen[ 0 ] );
      }
      finally
      {
         Registry.unpublish( "objectservicetest" );
         WebServer.getWebServer( 18132 ).shutdown();
      }
   }

   @Test
   public void itsWSDLNamesThePublicMethods() throws Exception
   {
      Platform.startup();
      Operations operations = new ObjectService( new Calc() ).getWSDL().getOperationsForBindingClass( SOAPBinding.class );

      // Operations are found by name and argument count.
      assertNotNull( operations.getOperation( "add", 2 ) );
      assertNotNull( operations.getOperation( "move", 2 ) );
      assertNotNull( operations.getOperation( "fail", 0 ) );
      try
      {
         // hashCode, inherited from Object, is not an operation, so the lookup throws
         // NoSuchMethodException.
         operations.getOperation( "hashCode", 0 );
         fail();
      }
      catch( NoSuchMethodException e )
      {
      }
   }
}
