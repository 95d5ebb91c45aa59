/*
 * Runs the UDDI client end to end against a registry program started in a separate JVM on port
 * 18400, with two users whose passwords are each the user name plus "-pw". The class rule's folder
 * is that process's working directory. start waits for the port before any test runs, and stop
 * ends the process after all of them. Each test builds its own client through client and saves
 * trees built by business. Tests share one registry, so each saves under names no other test uses,
 * and the counts that finds assert hold in any order.
 */
package electric.uddi;

import electric.Programs;
import electric.uddi.client.UDDIClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The UDDI client against the stand-in registry of stubs/uddi, started in its own JVM.
 */
public class UDDIClientTest
{
   /**
    * Both URLs use the port and paths the registry is given in start.
    */
   static final String INQUIRE = "http://127.0.0.1:18400/inquire";
   static final String PUBLISH = "http://127.0.0.1:18400/publish";
   /**
    * As a ClassRule the folder is created before start and deleted after stop, so it lasts as long
    * as the registry.
    */
   @ClassRule
   public static TemporaryFolder dir = new TemporaryFolder();
   static Process registry;

   @BeforeClass
   public static void start() throws Exception
   {
      // The arguments after the class name are the port, the two paths, then user and password
      // pairs. They must agree with INQUIRE, PUBLISH and the password rule in client, or publish
      // calls fail.
      registry = Programs.start( dir.getRoot(), new String[0], "uddi.UDDIRegistry", "18400", "/inquire", "/publish", "alice", "alice-pw", "bob", "bob-pw" );
      // Waiting here keeps the first test from connecting before the registry listens.
      Programs.waitForPort( 18400 );
   }

   @AfterClass
   public static void stop() throws Exception
   {
      Programs.stop( registry );
   }

   /**
    * The password is the user name plus "-pw", matching the pairs the registry was started with.
    */
   static UDDIClient client( String user ) throws Exception
   {
      return new UDDIClient( INQUIRE, PUBLISH, user, user + "-pw" );
   }

   /**
    * Builds an unsaved tree with one description, one contact with one email, and one service with
    * one binding whose access point ends in the name. No keys are set, because the registry
    * assigns them on save.
    */
   static Business business( String name )
   {
      Business business = new Business( name );
      business.addDescription( new Description( "a business called " + name ) );
      Contact contact = new Contact( "Ann Smith" );
      contact.addEmail( new Email( "ann@example.com" ) );
      business.addContact( contact );
      Service service = new Service( name + " quotes" );
      Binding binding = new Binding();
      binding.setAccessPoint( new AccessPoint( "http://example.com/" + name, "http" ) );
      service.addBinding( binding );
      business.addService( service );
      return business;
   }

   @Test
   public void publish() throws Exception
   {
      UDDIClient client = client( "alice" );
      // The returned business carries the assigned keys. The asserts below check them at each
      // level and check that each child refers to its parent's key.
      Business saved = client.saveBusiness( business( "Acme" ) );
      assertTrue( saved.getBusinessKey().length() > 0 );
      assertEquals( "Acme", saved.getName() );
      assertEquals( "a business called Acme", saved.getDescriptions().getDescription().getText() );
      assertEquals( "Ann Smith", saved.getContacts()[ 0 ].getPersonName() );
      Service service = saved.getServices()[ 0 ];
      assertEquals( saved.getBusinessKey(), service.getBusinessKey() );
      assertTrue( service.getServiceKey().length() > 0 );
      Binding binding = service.getBindings()[ 0 ];
      assertTrue( binding.getBindingKey().length() > 0 );
      assertEquals( service.getServiceKey(), binding.getServiceKey() );
      assertEquals( "http://example.com/Acme", binding.getAccessPoint().getURL() );

      TModel tModel = client.saveTModel( new TModel( "acme-quotes-interface" ) );
      // A saved tModel gets a key beginning with uuid:.
      assertTrue( tModel.getTModelKey().startsWith( "uuid:" ) );
      assertEquals( "acme-quotes-interface", tModel.getName() );

      assertEquals( 1, client.findBusinesses( "Acme", null ).list.length );
      // After the delete, the same find by name returns an empty list.
      client.deleteBusiness( saved.getBusinessKey() );
      assertEquals( 0, client.findBusinesses( "Acme", null ).list.length );
   }

   @Test
   public void wrongPasswordIsTheDispositionsError() throws Exception
   {
      try
      {
         // A known user with a wrong password must fail the publish call with a UDDIException
         // built from the registry's disposition report.
         new UDDIClient( INQUIRE, PUBLISH, "alice", "wrong" ).saveBusiness( business( "Nobody" ) );
         fail( "no fault" );
      }
      catch( UDDIException e )
      {
         assertEquals( 10150, e.getErrno() );
         assertEquals( "E_unknownUser", e.getErrCode() );
         assertEquals( "stubs/uddi", e.getOperator() );
      }
      // A UDDIException built from a number alone maps it to its error code without calling the
      // registry.
      assertEquals( "E_messageTooLarge", new UDDIException( 30110 ).getErrCode() );
   }

   @Test
   public void discardedTokenIsReplaced() throws Exception
   {
      UDDIClient client = client( "alice" );
      client.saveTModel( new TModel( "first" ) );
      // The next publish call has to get a new token by itself, and the second save succeeding
      // shows that it does.
      client.discardAuthorization();
      assertEquals( "second", client.saveTModel( new TModel( "second" ) ).getName() );
   }

   @Test
   public void inquire() throws Exception
   {
      UDDIClient client = client( "alice" );
      Business saved = client.saveBusiness( business( "Inquire Co" ) );
      String key = saved.getBusinessKey();
      String tModelKey = client.saveTModel( new TModel( "inquire-spec" ) ).getTModelKey();

      // The default find matches a partial name in another case. Each BusinessInfo also lists the
      // names of its services.
      BusinessInfo[] infos = client.findBusinesses( "inquire", null ).list;
      assertEquals( 1, infos.length );
      assertEquals( key, infos[ 0 ].getBusinessKey() );
      assertEquals( "Inquire Co quotes", infos[ 0 ].getServiceInfos()[ 0 ].getName() );
      // With exactNameMatch the partial name finds nothing, while the full name in lower case
      // still matches, so here the qualifier affects length but not case.
      assertEquals( 0, client.findBusinesses( "inquire", new Qualifier( "exactNameMatch" ) ).list.length );
      assertEquals( key, client.findBusinesses( "inquire co", new Qualifier( "exactNameMatch" ) ).list[ 0 ].getBusinessKey() );

      Business business = client.getBusiness( key );
      assertEquals( "Inquire Co", business.getName() );
      assertEquals( "Ann Smith", business.getContacts()[ 0 ].getPersonName() );
      assertEquals( "http://example.com/Inquire Co", business.getServices()[ 0 ].getBindings()[ 0 ].getAccessPoint().getURL() );

      // The search is limited to the given business key and also matches a partial name.
      ServiceInfo[] services = client.findServices( key, "Inquire", null ).list;
      assertEquals( 1, services.length );
      Service service = client.getService( services[ 0 ].getServiceKey() );
      assertEquals( "Inquire Co quotes", service.getName() );
      assertEquals( "http://example.com/Inquire Co", service.getBindings()[ 0 ].getAccessPoint().getURL() );

      TModelInfo[] tModels = client.findTModels( "inquire-spec", null ).list;
      assertEquals( 1, tModels.length );
      assertEquals( tModelKey, tModels[ 0 ].getTModelKey() );
      assertEquals( "inquire-spec", client.getTModel( tModelKey ).getName() );

      try
      {
         // An unknown key throws a fault instead of returning null.
         client.getBusiness( "no-such-key" );
         fail( "no fault" );
      }
      catch( UDDIException e )
      {
         assertEquals( 10210, e.getErrno() );
      }
   }

   @Test
   public void assertions() throws Exception
   {
      // Each business is owned by the user who saved it, and ownership decides which side of an
      // assertion each user can confirm.
      UDDIClient alice = client( "alice" ), bob = client( "bob" );
      String from = alice.saveBusiness( business( "Alice Parts" ) ).getBusinessKey();
      String to = bob.saveBusiness( business( "Bob Tools" ) ).getBusinessKey();
      Assertion assertion = new Assertion( from, to, new Identifier( "peer-peer", "peer-peer", IUDDIConstants.UDDI_BUS_REL_UUID ) );

      // So far only the owner of the from side has asserted, so the status is incomplete on the to
      // side and findRelatedBusinesses does not show the relation yet.
      alice.addAssertions( new Assertion[]{ assertion } );
      AssertionStatus[] report = alice.getAssertionStatusReport( null );
      assertEquals( 1, report.length );
      assertEquals( "status:toKey_incomplete", report[ 0 ].getStatus() );
      assertTrue( report[ 0 ].ownsFromKey() );
      assertFalse( report[ 0 ].ownsToKey() );
      assertEquals( to, report[ 0 ].getAssertion().getToKey() );
      assertEquals( 0, alice.findRelatedBusinesses( from, null, null ).list.length );

      // Once the owner of the to side asserts the same relation, it becomes complete, and the
      // other user's find reports the business with its name.
      bob.addAssertions( new Assertion[]{ assertion } );
      assertEquals( "status:complete", bob.getAssertionStatusReport( null )[ 0 ].getStatus() );
      RelatedBusinessInfo[] related = alice.findRelatedBusinesses( from, null, null ).list;
      assertEquals( 1, related.length );
      assertEquals( to, related[ 0 ].getBusinessKey() );
      assertEquals( "Bob Tools", related[ 0 ].getName() );
   }
}
