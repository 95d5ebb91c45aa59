/*
 * Starts GLUE services from command-line arguments. startup walks the arguments once: -p, -w and
 * -x act at once in the order given (persistent registry storage plus Admin startup, a web
 * application, a command file), while the URL, the -r root, the -d document base and the -f
 * welcome files are only collected. After the loop, a server starts only when a URL was given,
 * over HTTP or, through reflection, JMS; any other protocol starts nothing. Any exception from
 * parsing or startup reaches main, which prints its stack trace and usage and exits with -1.
 */
package electric.glue.tools;

import electric.admin.Admin;
import electric.directory.persistent.PersistentDirectory;
import electric.net.http.WebApplication;
import electric.net.http.WebServer;
import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.reflect.Reflect;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * GLUE command line tool for starting a server running within a JVM.
 */
public class Server
{
	public static void main( String[] args )
	{
		try
		{
			if ( args.length == 0 )
				printUsage();
			else
				startup( args );	
		} catch ( Throwable t )
		{
			t.printStackTrace();
			printUsage();
			System.exit( -1 );
		}
	}
	
	private static void printUsage()
	{
		System.out.println( "usage: glue <arguments>" );
		System.out.println();
		System.out.println( "where valid arguments are:" );
		System.out.println( "  http://host:port[/directory]                URL of server(s)" );
		System.out.println( "  -d document-base                            document base of server" );
		System.out.println( "  -f welcome-file                             welcome file" );
		System.out.println( "  -p[d] registry-directory storage-directory  persistence mapping" );
		System.out.println( "  -r root                                     registry root of server" );
		System.out.println( "  -w url docBase                              URL and docBase for webapp" );
		System.out.println( "  -x command-file                             command file to execute" );
	}
	
	private static void startup( String[] args ) 
		throws Throwable
	{
		String url = null, root = "/", docBase = null;
		Vector welcomeFiles = new Vector();
		
		for ( int i=0; i<args.length; i++ )
		{
			// Any argument containing :// is taken as the server URL, whatever its position;
			// values that options consume through ++i are skipped and never tested here.
			if ( args[ i ].indexOf( "://" ) != -1 )
			{
				if ( url != null )
					throw new IllegalArgumentException( "cannot provide more than one server URL" );
				url = args[ i ];
			} 
			else if ( args[ i ].startsWith( "-" ) )
			{
				if ( args[ i ].length() == 1 )
					throw new IllegalArgumentException( "a plain - is not a valid argument" );
				
				switch( args[ i ].charAt( 1 ) )
				{ 
					case 'd':
					{
						docBase = Strings.getString( "d", args, ++i );
						break;
					}
					
					case 'f':
					{
						welcomeFiles.addElement( Strings.getString( "f", args, ++i ) );
						break;
					}
					
					case 'p':
					{
						// The d suffix turns on sync: -pd gives true, while -p or -px give false;
						// the next two arguments are the registry directory and the storage
						// directory.
						boolean sync = args[ i ].length() >= 3 && args[ i ].charAt(2) == 'd';
						String registryDirectory = Strings.getString( "p", args, ++i );
						String storageDirectory = Strings.getString( "p", args, ++i );
						Registry.setDirectory( registryDirectory,  new PersistentDirectory( storageDirectory, sync ) );
						Admin.startup();
						break;
					}
					
					case 'r':
					{
						root = Strings.getString( "r", args, ++i );
						break;
					}
					
					case 'w':
					{
						String webUrl = Strings.getString( "w", args, ++i );
						String webapp = Strings.getString( "w", args, ++i );
						new WebApplication( webapp ).startup( webUrl );
						break;
					}
					
					case 'x':
					{
						Commands.execute( Strings.getString( "x", args, ++i ) ); 
						break;
					}
					
					default:
					{
						throw new IllegalArgumentException( "illegal argument " + args[ i ].charAt( 1 ) );
					}
				}
			} else
				throw new IllegalArgumentException( "unrecognized argument " + args[ i ] );
		}
		
		// Without a URL, only the immediate effects of -p, -w and -x remain.
		if ( url != null )
		{
			XURL xurl = new XURL( url );
			if ( xurl.getProtocol().equalsIgnoreCase( "http" ) )
				startHTTP( xurl, root, docBase, welcomeFiles );
			else if ( xurl.getProtocol().equalsIgnoreCase( "jms" ) )
				startJMS( xurl );
		}
    }
		
	private static void startHTTP( XURL xurl, String root, String docBase, Vector welcomeFiles )
		throws IOException
	{
		// With a file part, the full HTTP server starts under root and docBase and the -f welcome
		// files go unused; otherwise a plain web server serves docBase, which defaults to the
		// current directory.
		if ( xurl.getFile() != null )
		{
			HTTP.startup( xurl.toString(), root, docBase, null );
		} else
		{
			//**
			// start a simple web server at this url
			if ( docBase == null )
				docBase = ".";
			
			System.out.println( "start web server on " + xurl + " with document base " + docBase );
			
			WebServer server = new WebServer( xurl.toString() );
			server.setDocBase( docBase );
			for ( int i=0; i<welcomeFiles.size(); i++ )
				server.addWelcomeFile( (String)welcomeFiles.elementAt( i ) );
				
			server.startup();
		}
	}

	private static void startJMS( XURL xurl )
	{
		try
		{
			// The JMS class is loaded by name, so this tool runs without it; a missing class only
			// prints a message, and other failures are printed rather than thrown.
			Class jmsClass = ClassLoaders.loadClass( "electric.server.jms.JMS" );
			Method startMethod = Reflect.getMethod( jmsClass, "startup", 1 ); 
			startMethod.invoke( null, new Object[]{ xurl.toString() } );
		}
		catch ( ClassNotFoundException e )
		{
			System.out.println( "unable to start JMS service. JMS Integration is available only with GLUE Professional" );
		} catch ( Exception e )
		{
			System.out.println( "exception during JMS startup: " + e );
		}
	}
}
