/*
 * Test helpers that run project main classes as separate JVM processes. start launches one with
 * the running JVM's java binary and the test.classpath property, logging combined output to a file
 * named after the class's simple name. run waits for the process to exit and returns the exit code
 * and the log. waitForPort polls until a server accepts connections, and stop destroys a process
 * and waits for it.
 */
package electric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the project's programs in their own JVM, as the README's commands do.
 */
public class Programs
{
	/**
	 * Starts main class with args in dir; output goes to dir/name.log.
	 */
	public static Process start( File dir, String[] jvmArgs, String main, String... args ) throws Exception
	{
		List command = new ArrayList();
		command.add( new File( System.getProperty( "java.home" ), "bin/java" ).getPath() );
		command.add( "-cp" );
		command.add( System.getProperty( "test.classpath" ) );
		// The JVM arguments follow the first -cp, so a later -cp among them replaces it.
		command.addAll( Arrays.asList( jvmArgs ) );
		command.add( main );
		command.addAll( Arrays.asList( args ) );
		ProcessBuilder builder = new ProcessBuilder( command ).directory( dir ).redirectErrorStream( true );
		// For main a.b.Server the log is Server.log in dir, and stdout and stderr share it because
		// of redirectErrorStream.
		builder.redirectOutput( new File( dir, main.substring( main.lastIndexOf( '.' ) + 1 ) + ".log" ) );
		return builder.start();
	}

	/**
	 * Runs main class with args in dir to its end; returns its exit code and output.
	 */
	public static Object[] run( File dir, String[] jvmArgs, String main, String... args ) throws Exception
	{
		Process process = start( dir, jvmArgs, main, args );
		process.waitFor();
		File log = new File( dir, main.substring( main.lastIndexOf( '.' ) + 1 ) + ".log" );
		// The log is read only after waitFor, so it holds the process's complete output, decoded
		// as UTF-8.
		return new Object[]{ Integer.valueOf( process.exitValue() ), new String( java.nio.file.Files.readAllBytes( log.toPath() ), "UTF-8" ) };
	}

	/**
	 * Waits until a server listens on the local port.
	 */
	public static void waitForPort( int port ) throws Exception
	{
		// 300 tries of 100 ms give a server about 30 seconds before the helper fails.
		for( int i = 0; i < 300; i++ )
		{
			try
			{
				new Socket( "127.0.0.1", port ).close();
				return;
			}
			catch( Exception e )
			{
				Thread.sleep( 100 );
			}
		}
		throw new IllegalStateException( "nothing listens on port " + port );
	}

	/**
	 * Stops a started program.
	 */
	public static void stop( Process process ) throws Exception
	{
		if( process != null )
		{
			process.destroy();
			process.waitFor();
		}
	}

	/**
	 * Reads a stream to its end.
	 */
	public static String read( InputStream in ) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[ 4096 ];
		// A null stream reads as the empty string.
		for( int n; in != null && ( n = in.read( buffer ) ) != -1; )
			out.write( buffer, 0, n );
		return out.toString( "UTF-8" );
	}
}
