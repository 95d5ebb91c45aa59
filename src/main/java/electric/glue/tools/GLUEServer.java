/*
 * Starts a GLUE server or a plain web server from command-line arguments. startup reads the
 * arguments once, in order. Options such as -p, -w and -x act as soon as they are read. The server
 * URL, root, document base and welcome files are only collected, and are used after the loop. A
 * URL with a path goes to HTTP.startup, and a URL without a path starts a WebServer that serves
 * files from the document base. main turns any failure into a stack trace, the usage text and exit
 * status -1.
 */
package electric.glue.tools;

import electric.directory.persistent.PersistentDirectory;
import electric.net.http.WebApplication;
import electric.net.http.WebServer;
import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.command.Commands;

import java.util.Vector;

/**
 * The following command line arguments are supported:
 * 
 * <ul>
 * <li>-d 			document base of server</li>
 * <li>-f 			welcome file</li>
 * <li>-p[d]   	root of persistent directory</li>
 * <li>-r			prefix for server</li>
 * <li>http:...	server(s) to start</li>
 * </ul>
 */
public class GLUEServer
  {
  public static void main( String[] args )
    {
    try
      {
      // With no arguments there is nothing to start, so only the usage text is printed and the
      // process returns normally.
      if ( args.length == 0 )
        {
        printUsage();
        return;
        }

      startup( args );
      }
    catch ( Throwable t )
      {
      t.printStackTrace();
      
      printUsage();
      
      System.exit( -1 );
      }
    }
  
  static void printUsage()
    {
    System.out.println( "usage: glue <arguments>" );
    System.out.println();
    System.out.println( "where valid arguments are:" );
    System.out.println( "  http://host:port[/directory]  URL of server(s)" );
    System.out.println( "  -d document-base              document base of server" );
    System.out.println( "  -f welcome-file               welcome file" );
    System.out.println( "  -p[d] persistent-directory    persistent root" );
    System.out.println( "  -r root                       registry root of server" );
    System.out.println( "  -w url docBase                URL and docBase for webapp" );
    System.out.println( "  -x command-file               command file to execute" );
    }
  
  static void startup( String[] args ) throws Throwable
    {
    String serverUrl = null;
    String root = "/";
    String docBase = null;
    Vector welcomeFiles = new Vector();
    
    for ( int i=0; i < args.length; i++ )
      {
      // Any argument containing "://" is taken as the server URL, whatever its scheme; a second
      // one is rejected rather than replacing the first.
      if ( args[i].indexOf( "://" ) != -1 )
        {
        if ( serverUrl != null )
          throw new IllegalArgumentException( "cannot provide more than one server URL" );
        
        serverUrl = args[i];
        }
      else if ( !args[i].startsWith( "-" ) )
        throw new IllegalArgumentException( "unrecognized argument " + args[i] );
      else if ( args[i].length() == 1 )
        throw new IllegalArgumentException( "a plain - is not a valid argument" );
      else
        switch ( args[i].charAt( 1 ) )
          {
          // Only the second character selects the option, so "-dx" is handled as -d. Each case
          // that takes a value advances i past it, so "-d web -f index.html" consumes four
          // arguments.
          case 'd':
            docBase = Strings.getString( "d", args, ++i );
            break;
            
          case 'f':
            welcomeFiles.addElement( Strings.getString( "f", args, ++i ) );
            break;
            
          case 'p':
            // "-pd dir" sets sync to true and "-p dir" leaves it false. The persistent directory
            // is installed at "/" right away, before any server is started.
            boolean sync =  args[i].length() >= 3 && args[i].charAt( 2 ) == 'd';
            String directory = Strings.getString( "p", args, ++i );
            Registry.setDirectory( "/", new PersistentDirectory( directory, sync ) );
            break;
            
          case 'r':
            root = Strings.getString( "r", args, ++i );
            break;
            
          // -w takes two values in order, the URL and then the document base, and starts that web
          // application during parsing.
          case 'w':
            String url = Strings.getString( "w", args, ++i );
            String webDocBase = Strings.getString( "w", args, ++i );
            new WebApplication( webDocBase ).startup( url );
            break;
            
          // The command file runs at this point in the argument order, so only the options before
          // it have taken effect.
          case 'x':
            Commands.execute( Strings.getString( "x", args, ++i ) );
            break;
          
          default:
            throw new IllegalArgumentException( "illegal argument " + args[i].charAt( 1 ) );
          }
      }
      
    if ( serverUrl != null )
      {
      XURL xurl = new XURL( serverUrl );
      
      // When the URL has a path, root and docBase go to HTTP.startup, where docBase may still be
      // null, and any -f welcome files are not used.
      if ( xurl.getFile() != null )
        //
        // assume we're starting a server
        //
        HTTP.startup( serverUrl, root, docBase, null );
      else
        {
        // Only the plain web server falls back to the current directory as its document base.
        if ( docBase == null )
          docBase = ".";
          
        System.out.println( "start web server on " + serverUrl + " with document base " + docBase );
          
        WebServer server = new WebServer( serverUrl );
        server.setDocBase( docBase );
        
        for ( int i=0; i<welcomeFiles.size(); i++ )
          server.addWelcomeFile( (String)welcomeFiles.elementAt( i ) );
          
        server.startup();
        }
      }
    }
  }
