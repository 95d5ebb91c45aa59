/*
 * Exercises the path-keyed Directory, a CompoundRegistry that puts a DirectoryRegistry ahead of
 * another IRegistry, and a RebindingReference that asks its registry again after a failure. It
 * also covers the static Registry calls on a started Platform. Next records the last path it was
 * given and hands back whatever its reference field holds, so tests steer binding by swapping that
 * field. The tests that serve on 18501 unpublish and shut the server down in finally.
 */
package electric.registry;

import electric.directory.Directory;
import electric.directory.DirectoryException;
import electric.net.http.WebServer;
import electric.platform.Platform;
import electric.reference.IReference;
import electric.reference.rebinding.RebindingReference;
import electric.registry.compound.CompoundRegistry;
import electric.registry.directory.DirectoryRegistry;
import electric.server.http.HTTP;
import electric.service.IService;
import electric.service.object.ObjectService;
import electric.util.Context;
import electric.wsdl.loader.WSDLLoader;

import java.rmi.RemoteException;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Directories, the directory and compound registries, and binding through the Registry.
 */
public class RegistryTest
{
   public static class Calc
   {
      public int add( int a, int b ) { return a + b; }
   }

   /**
    * Every call fails with a RemoteException, so the first call through a reference to it fails.
    */
   public static class Down
   {
      public int add( int a, int b ) throws RemoteException { throw new RemoteException( "down" ); }
   }

   /**
    * a registry after the directory registry that takes what the directory registry leaves
    */
   static class Next implements IRegistry
   {
      /**
       * The last path passed to bind, publish or unpublish; null until one of them is called.
       */
      String path;
      /**
       * Returned by bind; tests replace it, and null makes bind return null.
       */
      IReference reference = new ObjectService( new Calc() );

      public IReference bind( String path, Class[] interfaces, Context context ) { this.path = path; return reference; }
      public boolean publish( String path, Object service ) { this.path = path; return true; }
      public boolean unpublish( String path ) { this.path = path; return true; }
   }

   @Test
   public void directoryPutsGetsAndRemovesBySubdirectoryPaths() throws Exception
   {
      Directory root = new Directory();
      // put creates the subdirectories a and b on the way, as the get of "a" below shows.
      root.put( "a/b/c", "x" );
      // A leading slash finds the same entry as a relative path.
      assertEquals( "x", root.get( "/a/b/c" ) );
      assertEquals( "x", ((Directory)root.get( "a" )).get( "b/c" ) );
      // getPath looks up by value, returning the path under which "x" was stored.
      assertEquals( "a/b/c", root.getPath( "x" ) );
      assertEquals( "x", root.remove( "a/b/c" ) );
      assertNull( root.get( "a/b/c" ) );
      try
      {
         // q doesn't exist: a path through a missing subdirectory throws DirectoryException, while
         // a missing leaf at the end of the path gives null.
         root.get( "q/r" );
         fail();
      }
      catch( DirectoryException e )
      {
      }
   }

   @Test
   public void directoryRegistryLeavesPathsWithAProtocolToTheNextRegistry() throws Exception
   {
      DirectoryRegistry directory = new DirectoryRegistry();
      Next next = new Next();
      CompoundRegistry compound = new CompoundRegistry();
      // The directory registry is added first, so it is asked before next.
      compound.addRegistry( "root", directory );
      compound.addRegistry( "next", next );
      ObjectService service = new ObjectService( new Calc() );

      assertTrue( compound.publish( "/x/y/calc", service ) );
      assertSame( service, directory.get( "x/y/calc" ) );
      // The directory answers the bind, so next is never asked and its path stays null.
      assertSame( service, compound.bind( "/x/y/calc", null, new Context() ) );
      assertNull( next.path );

      // A path with a protocol passes by the directory registry and reaches next, for binding as
      // well as for the publish below.
      assertSame( next.reference, compound.bind( "http://127.0.0.1:18501/soap/urn:calc", null, new Context() ) );
      assertEquals( "http://127.0.0.1:18501/soap/urn:calc", next.path );
      assertTrue( compound.publish( "http://127.0.0.1:18501/soap/urn:other", service ) );
      assertEquals( "http://127.0.0.1:18501/soap/urn:other", next.path );

      // After unpublish the directory holds nothing at the path, so the bind below falls through
      // to next and returns its reference.
      assertTrue( compound.unpublish( "/x/y/calc" ) );
      assertNull( directory.get( "/x/y/calc" ) );
      assertSame( next.reference, compound.bind( "/x/y/calc", null, new Context() ) );
   }

   @Test( timeout = 20000 )
   public void aRebindingReferenceRebindsOnceAndKeepsItsReferenceWhenNoneIsFound() throws Throwable
   {
      Next registry = new Next();
      registry.reference = new ObjectService( new Down() );
      // The reference starts out holding the Down service.
      RebindingReference reference = new RebindingReference( registry, null, null, new Context(), registry.reference );
      String[] args = { "1", "2" };
      try
      {
         // The RemoteException thrown by Down reaches the caller.
         reference.invoke( "add", args, new Context() );
         fail();
      }
      catch( RemoteException e )
      {
      }

      // With null, the registry has nothing to bind; each of the two calls below ends in a
      // RegistryException, so a second failure behaves like the first.
      registry.reference = null;
      for( int i = 0; i < 2; i++ )
      {
         try
         {
            reference.invoke( "add", args, new Context() );
            fail();
         }
         catch( RegistryException e )
         {
         }
      }
      // Once a working Calc can be bound, the next call succeeds: the strings "1" and "2" become
      // ints and add returns 3.
      registry.reference = new ObjectService( new Calc() );
      assertEquals( Integer.valueOf( 3 ), reference.invoke( "add", args, new Context() ).getObject() );
   }

   @Test
   public void aPathNothingAnswersIsARegistryException() throws Throwable
   {
      // Starts the platform before the static Registry calls below.
      Platform.startup();
      try
      {
         // invoke, bind and bindRaw on a path where nothing is published each throw a
         // RegistryException instead of returning.
         Registry.invoke( "/nothing", "add", new String[]{ "1", "2" } );
         fail();
      }
      catch( RegistryException e )
      {
      }

      try
      {
         Registry.bind( "/nothing" );
         fail();
      }
      catch( RegistryException e )
      {
      }

      try
      {
         Registry.bindRaw( "/nothing", null, new Context() );
         fail();
      }
      catch( RegistryException e )
      {
      }
   }

   @Test
   public void aURLOfALocalServerBindsToItsService() throws Throwable
   {
      Platform.startup();
      // Serves SOAP at /soap on 18501, so the URL below belongs to this JVM.
      HTTP.startup( "http://127.0.0.1:18501/soap", null, null, null );
      try
      {
         Registry.publish( "urn:registrytest", new Calc() );
         IService service = (IService)Registry.get( "urn:registrytest" );
         String url = "http://127.0.0.1:18501/soap/urn:registrytest.wsdl";

         // Binding the WSDL URL of a service served here gives the published service object
         // itself, and the loader returns that service's own WSDL instance.
         assertSame( service, Registry.bind( url ) );
         assertSame( service.getWSDL(), WSDLLoader.getWSDL( url ) );
      }
      finally
      {
         Registry.unpublish( "urn:registrytest" );
         // Clears the cached WSDL, so it doesn't outlive this test.
         WSDLLoader.clearCache();
         WebServer.getWebServer( 18501 ).shutdown();
      }
   }
}
