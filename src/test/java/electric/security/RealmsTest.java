package electric.security;

import electric.net.http.WebApplication;
import electric.net.http.WebApps;
import electric.net.http.WebServer;
import electric.security.jaas.JAASRealm;
import electric.util.Base64;

import java.io.File;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import java.security.URIParameter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * A security constraint of a web.xml guarded by a realm registered in Realms.
 */
public class RealmsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void basicRealmGuardsTheConstraint() throws Exception
	{
		BasicRealm realm = new BasicRealm( "basic-staff" );
		// ann and bob share the password pw; only ann has the role boss.
		realm.addPrincipal( "ann", "pw", new String[]{ "boss" } );
		realm.addPrincipal( "bob", "pw", new String[]{ "clerk" } );
		Realms.addRealm( realm );
		checkGuard( "basic-staff", 18113 );
	}

	@Test
	public void jaasRealmGuardsTheConstraint() throws Exception
	{
		JAASRealm realm = new JAASRealm( "jaas-staff" );
		// Module adds its role as a BasicPrincipal, the class given here.
		realm.setPrincipalClass( BasicPrincipal.class );
		Realms.addRealm( realm );
		File config = new File( folder.getRoot(), "jaas.config" );
		// The login entry has the same name as the realm and requires Module alone.
		WebApps.write( config, "jaas-staff { " + Module.class.getName() + " required; };" );
		Configuration old = Configuration.getConfiguration();
		// Loads that file as a JavaLoginConfig configuration from its URI.
		Configuration.setConfiguration( Configuration.getInstance( "JavaLoginConfig", new URIParameter( config.toURI() ) ) );
		try
		{
			checkGuard( "jaas-staff", 18114 );
		}
		finally
		{
			Configuration.setConfiguration( old );
		}
	}

	/**
	 * ann has the role boss, bob has not; both have the password pw.
	 */
	private void checkGuard( String realm, int port ) throws Exception
	{
		File app = WebApps.app( folder.getRoot(), realm );
		WebServer server = new WebApplication( app.getPath() ).startup( "http://localhost:" + port + "/app" );
		try
		{
			String url = "http://localhost:" + port + "/app/secure/s.txt";
			String[] none = WebApps.get( url );
			// Without credentials the answer is 401, and element 3, WWW-Authenticate, names the
			// realm.
			assertEquals( "401", none[ 0 ] );
			assertEquals( "Basic realm=\"" + realm + "\"", none[ 3 ] );
			// Each of these fails with 401: bob lacks the role, ann gives a wrong password, "ann"
			// has no colon or password, and "Basic" has no credentials.
			assertEquals( "401", WebApps.get( url, "Authorization", basic( "bob:pw" ) )[ 0 ] );
			assertEquals( "401", WebApps.get( url, "Authorization", basic( "ann:wrong" ) )[ 0 ] );
			assertEquals( "401", WebApps.get( url, "Authorization", basic( "ann" ) )[ 0 ] );
			assertEquals( "401", WebApps.get( url, "Authorization", "Basic" )[ 0 ] );
			// Only ann with pw passes and gets the file's contents.
			assertEquals( "secret", WebApps.get( url, "Authorization", basic( "ann:pw" ) )[ 1 ] );
			assertEquals( "plain", WebApps.get( "http://localhost:" + port + "/app/a.txt" )[ 1 ] );
		}
		finally
		{
			server.shutdown();
		}
	}

	private static String basic( String login ) throws Exception
	{
		// Base64 of "name:password" in UTF-8, as BASIC authentication sends it; for example
		// "ann:pw".
		return "Basic " + Base64.toBase64( login.getBytes( "UTF-8" ) );
	}

	/**
	 * Logs in users whose password is pw; ann gets the role boss.
	 */
	public static class Module implements LoginModule
	{
		/**
		 * Set by initialize; login and commit depend on them, so initialize must come first.
		 */
		private Subject subject;
		private CallbackHandler handler;
		/**
		 * The name from the last successful login, read by commit.
		 */
		private String name;

		public void initialize( Subject subject, CallbackHandler handler, Map shared, Map options )
		{
			this.subject = subject;
			this.handler = handler;
		}

		public boolean login() throws LoginException
		{
			NameCallback name = new NameCallback( "name" );
			PasswordCallback password = new PasswordCallback( "password", false );
			try
			{
				// A single handle call asks for the name and the password together.
				handler.handle( new Callback[]{ name, password } );
			}
			catch( Exception e )
			{
				// Any failure of the handler becomes a LoginException carrying its text.
				throw new LoginException( e.toString() );
			}
			// Any name with the password pw logs in.
			if( !"pw".equals( new String( password.getPassword() ) ) )
				throw new FailedLoginException( "wrong password" );
			this.name = name.getName();
			return true;
		}

		public boolean commit()
		{
			// Only ann gets the boss role; bob logs in with no role added, which is why the realm
			// still refuses him.
			if( "ann".equals( name ) )
				subject.getPrincipals().add( new BasicPrincipal( "boss" ) );
			return true;
		}

		public boolean abort()
		{
			return true;
		}

		public boolean logout()
		{
			return true;
		}
	}
}
