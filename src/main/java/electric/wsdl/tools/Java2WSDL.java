/*
 * Command-line tool that builds a WSDL document from Java types and saves it as a .wsdl file.
 * java2wsdl parses the options, loads each named class, and allows at most one concrete class
 * alongside any number of interfaces. It then derives a target namespace if -t was not given and
 * sets the protocols globally on WSDL. Next it has WSDLLoader generate the document, either from a
 * lone class's methods or from the class and interfaces together. Finally save writes the result.
 * Options -i, -j and -x act immediately while parsing, so their order relative to other arguments
 * matters.
 */
package electric.wsdl.tools;

import electric.platform.Platform;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.Streams;
import electric.util.reflect.Reflect;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.io.Mappings;

import java.io.File;
import java.lang.reflect.Method;

public class Java2WSDL implements IWSDLConstants
{
	/**
	 * Used only when neither -g nor -s appears, so a plain run yields a SOAP binding.
	 */
	private static final String[] DEFAULT_PROTOCOLS = new String[]{ "soap" };

	static
	{
		// Runs once at class initialisation, before main parses any argument.
		Platform.startup();
	}

	public static void main( String[] args )
	{
		try
		{
			if ( args.length == 0 )
				printUsage();
			else
				java2wsdl( args );
		}
		catch ( Throwable e )
		{
			// Any failure, including bad arguments, prints the trace and usage and exits with -1.
			e.printStackTrace();
			printUsage();
			System.exit( -1 );
		}
	}

	private static void printUsage()
	{
		System.out.println( "usage: java2wsdl <arguments>" );
		System.out.println();
		System.out.println( "where valid arguments are:" );
		System.out.println( "  classname                     name of java class or interface" );
		System.out.println( "  -d directory                  output directory" );
		System.out.println( "  -e url                        endpoint of service" );
		System.out.println( "  -g                            include GET/POST binding" );
		System.out.println( "  -i map-path                   path to get mapping instructions" );
		System.out.println( "  -j prefix                     namespace prefix" );
		System.out.println( "  -n namespace                  namespace for service" );
		System.out.println( "  -r description                description of service" );
		System.out.println( "  -s                            include SOAP binding" );
		System.out.println( "  -t                            targetNamespace" );
		System.out.println( "  -x command-file               command file to execute" );
	}

	private static void java2wsdl( String[] args ) throws Throwable
	{
		String[] classNames = new String[ 0 ];
		String endPoint = null;
		String description = null;
		String targetNamespace = null;
		Context context = new Context();
		String outputDir = "";
		String[] protocols = new String[ 0 ];

		// Options that take a value pre-increment i, so the value is consumed and not mistaken for
		// a class name; for example "-d out Foo" sets the directory from "out" and class Foo.
		for ( int i=0; i<args.length; i++ )
		{
			if ( !args[ i ].startsWith( "-" ) )
				classNames = (String[])ArrayUtil.addElement( classNames, args[ i ] );
			else
			{
				if ( args[ i ].length() == 1 )
					throw new IllegalArgumentException( "a plain - is not a valid argument" );
				
				// Only the second character is checked, so "-dir" behaves exactly like "-d".
				switch ( args[ i ].charAt( 1 ) )
				{
					case 'd':
					{
						outputDir = Strings.getString( "d", args, ++i );

						// Ensures a trailing separator so save can prefix file names directly;
						// "out" becomes "out" plus File.separator, while "out/" is kept as is.
						if ( !outputDir.endsWith( "/" ) && !outputDir.endsWith( "\\" ) )
							outputDir += File.separator;
					}
					break;

					case 'e':  endPoint = Strings.getString( "e", args, ++i );
					break;
					
					// Repeating -g or -s appends the protocol again; the list order follows the
					// command line.
					case 'g':  protocols = (String[])ArrayUtil.addElement( protocols, "getpost" );
					break;
					
					case 'i':  Mappings.readMappings( Strings.getString( "i", args, ++i ) );
					break;
					
					case 'j':  Mappings.setNamespacePrefix( Strings.getString( "j", args, ++i ) );
					break;
					
					case 'n':  context.setProperty( "namespace", Strings.getString( "n", args, ++i ) );
					break;
					
					case 'r':  description = Strings.getString( "r", args, ++i );
					break;
					
					case 's':  protocols = (String[])ArrayUtil.addElement( protocols, "soap" );
					break;

					case 't':  targetNamespace = Strings.getString( "t", args, ++i );
					break;
									
					case 'x':  Commands.execute( Strings.getString( "x", args, ++i ) );
					break;
										
					default: throw new IllegalArgumentException( "illegal argument " + args[ i ].charAt( 1 ) );
				}
			}
		}

		// make sure we have a class Name
		if ( classNames.length == 0 )
			throw new IllegalArgumentException( "missing class names" );

		// get the XURL
		XURL endPointXURL = endPoint == null ? null : new XURL( endPoint );
		XURL[] endpoints = endPointXURL != null ? new XURL[]{ endPointXURL } : new XURL[0];

		Class[] classes = new Class[ classNames.length ];
		Class serviceClass = null;
		Class[] interfaces = new Class[ 0 ];
		
		for ( int i=0; i<classNames.length; i++ )
		{	
			classes[ i ] = ClassLoaders.loadClass( classNames[ i ] );
			
			if ( classes[ i ].isInterface() )
				interfaces = (Class[])ArrayUtil.addElement( interfaces, classes[ i ] );
			else
			{
				// A second concrete class is rejected, but interfaces may repeat freely.
				if ( serviceClass != null )
					throw new IllegalArgumentException( "you cannot specify more than one java class" );
				serviceClass = classes[ i ];
			}
		}

		// get targetNamespace
		if ( targetNamespace == null )
			if ( serviceClass != null )
				targetNamespace = WSDL.getTargetNamespace( serviceClass.getName(), context );
			else
				targetNamespace = WSDL.getTargetNamespace( interfaces[ 0 ].getName(), context );
					
		// create the WSDL
		WSDL.setProtocols( protocols.length > 0 ? protocols : DEFAULT_PROTOCOLS );
		
		WSDL wsdl = null;
		
		// With no interfaces, every loaded class is concrete and at least one exists, so
		// serviceClass is non-null here. The methods are filtered against Object via Reflect, and
		// the WSDL is named after the class.
		if ( interfaces.length == 0 )
		{	
			// create the WSDL
			Method[] methods = Reflect.getMethodsNotImplementedBy( serviceClass.getMethods(), new Class[]{ Object.class } );
			wsdl = WSDLLoader.getWSDL( serviceClass.getName(), targetNamespace, endpoints, description, context, methods );
		}
		else
			// create the WSDL
			wsdl = WSDLLoader.getWSDL( serviceClass != null ? serviceClass.getName() : interfaces[ 0 ].getName(), targetNamespace, endpoints, description, context, serviceClass, interfaces );
			
		// The generated document is written under outputDir, which defaults to an empty prefix
		// when -d is absent.
		save( outputDir, wsdl );
	}
	
	private static void save( String outputPath, WSDL wsdl ) throws Throwable
	{
		String wsdlName = wsdl.getName();
		// The file name is Strings.tail of the WSDL name on '.', with the ".wsdl" extension added.
		Streams.saveFile( outputPath, Strings.tail( wsdlName, '.' ), wsdl.getDocument().toString(), ".wsdl" );
	}
}
