package electric.service.object;

import electric.net.soap.SOAPBinding;
import electric.platform.Platform;
import electric.reference.IReference;
import electric.util.Context;
import electric.wsdl.Operations;

import java.io.IOException;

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
      static final IOException BOOM = new IOException( "boom" );

      public int add( int a, int b ) { return a + b; }
      public Point move( Point p, double dx ) { Point q = new Point(); q.x = p.x + dx; return q; }
      public void fail() throws IOException { throw BOOM; }
   }

   @Test
   public void itsReferenceInvokesMethodsByName() throws Throwable
   {
      IReference reference = new ObjectService( new Calc() ).getReference();

      assertEquals( new Integer( 5 ), reference.invoke( "add", new String[]{ "2", "3" }, new Context() ).getObject() );
      assertEquals( new Integer( 7 ), reference.invoke( "add", new Object[]{ new Integer( 3 ), new Integer( 4 ) }, new Class[]{ Integer.class, Integer.class }, new Context() ).getObject() );

      Point p = new Point();
      p.x = 1;
      Point moved = (Point)reference.invoke( "move", new Object[]{ p, new Double( 2 ) }, new Class[]{ Point.class, double.class }, new Context() ).getObject();
      assertEquals( 3.0, moved.x, 0 );

      try
      {
         reference.invoke( "fail", new String[ 0 ], new Context() );
         fail();
      }
      catch( IOException e )
      {
         assertSame( Calc.BOOM, e );
      }
   }

   @Test
   public void itsWSDLNamesThePublicMethods() throws Exception
   {
      Platform.startup();
      Operations operations = new ObjectService( new Calc() ).getWSDL().getOperationsForBindingClass( SOAPBinding.class );

      assertNotNull( operations.getOperation( "add", 2 ) );
      assertNotNull( operations.getOperation( "move", 2 ) );
      assertNotNull( operations.getOperation( "fail", 0 ) );
      try
      {
         operations.getOperation( "hashCode", 0 );
         fail();
      }
      catch( NoSuchMethodException e )
      {
      }
   }
}
