/*
 * Generates a self-signed RSA key pair with the JDK's keytool into a PKCS12 store. It then starts
 * GLUEServer in a child process on https, serving www with that store, and fetches a file with
 * HTTPMessage.get through a default SSLContext that trusts the same store. The global state the
 * test changes is the trust-store properties, the default SSLContext and the registered ssl socket
 * factory. It is restored or cleared in finally, so later tests start from the earlier settings.
 */
package electric.net.socket.ssl;

import electric.Programs;
import electric.net.http.HTTPMessage;
import electric.net.http.WebApps;
import electric.net.socket.SocketFactories;
import electric.util.Context;

import java.io.File;

import javax.net.ssl.SSLContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * A web server on https with the key store named in javax.net.ssl.keyStore, and the client
 * trusting it through javax.net.ssl.trustStore.
 */
public class SSLSocketFactoryTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void httpsServerAndClient() throws Exception
	{
		File dir = folder.getRoot();
		WebApps.write( new File( dir, "www/a.txt" ), "over tls" );
		String keytool = new File( System.getProperty( "java.home" ), "bin/keytool" ).getPath();
		Process keys = new ProcessBuilder( keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
			"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2",
			"-keystore", "keys.p12", "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret" ).directory( dir ).redirectErrorStream( true ).redirectOutput( new File( dir, "keytool.log" ) ).start();
		// A failed key generation stops the test here, before any server starts.
		assertEquals( 0, keys.waitFor() );
		String store = new File( dir, "keys.p12" ).getPath();

		// The key store properties go only to the child JVM that serves https.
		Process server = Programs.start( dir, new String[]{ "-Djavax.net.ssl.keyStore=" + store, "-Djavax.net.ssl.keyStorePassword=secret" },
			"electric.glue.tools.GLUEServer", "https://localhost:18119", "-d", "www" );
		String[] names = { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword" };
		// Keeps the earlier values; a null here means the property was unset, and finally clears
		// it instead of setting it.
		String[] olds = { System.getProperty( names[ 0 ] ), System.getProperty( names[ 1 ] ) };
		// The earlier default context, put back in finally.
		SSLContext old = SSLContext.getDefault();
		try
		{
			System.setProperty( names[ 0 ], store );
			System.setProperty( names[ 1 ], "secret" );
			// the JDK reads the trust store properties when a default SSL context is made
			SSLContext context = SSLContext.getInstance( "TLS" );
			// The null arguments select the default key and trust managers, which read the
			// trust-store properties set above.
			context.init( null, null, null );
			SSLContext.setDefault( context );
			// Cleared here and again in finally, so no ssl factory entry exists as the https call
			// starts and none made during the test is left afterwards.
			SocketFactories.removeFactory( "ssl" );
			Programs.waitForPort( 18119 );
			assertEquals( "over tls", new String( HTTPMessage.get( "https://localhost:18119/a.txt", new Context() ), "UTF-8" ) );
		}
		finally
		{
			for( int i = 0; i < names.length; i++ )
				if( olds[ i ] == null )
					System.clearProperty( names[ i ] );
				else
					System.setProperty( names[ i ], olds[ i ] );
			SSLContext.setDefault( old );
			SocketFactories.removeFactory( "ssl" );
			Programs.stop( server );
		}
	}
}
