/*
 * Runs one operation of a service from the command line. With no arguments, main prints usage;
 * otherwise invoke reads -i options, takes the first plain argument as the URL, the second as the
 * method name and the rest as string arguments, then prints what Registry.invoke returns. Parse
 * errors reach main, which prints usage and exits with -1, while a failing call is only printed.
 */
package electric.glue.tools;

import electric.registry.Registry;
import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.xml.io.Mappings;

/**
 * Invoke an operation on a registered service.
 */
public class Invoke
{
	public static void main( String[] args )
	{
		try
		{
			if ( args.length == 0 )
				printUsage();
			else
				invoke( args );	
		} catch ( Throwable t )
		{
			System.out.println( "error: " + t.getMessage() );
			printUsage();
			System.exit( -1 );
		}
	}
	
	private static void printUsage()
	{
		System.out.println( "usage: invoke <arguments> URL method arg1 arg2 arg3..." );
		System.out.println();
		System.out.println( "where valid arguments are:" );
		System.out.println( "  -i path                       input path for map files" );
	}
	
	private static void invoke( String[] args )
		throws Throwable
	{
		String url = null, method = null;
		String[] methodArgs = new String[ 0 ];
		
		for ( int i=0; i<args.length; i++ )
		{
			if ( args[ i ].startsWith( "-" ) )
			{
				if ( args[ i ].length() == 1 )
					throw new IllegalArgumentException( "a plain - is not a valid argument" );
				
				switch( args[ i ].charAt( 1 ) )
				{ 
					case 'i':
						Mappings.readMappings( Strings.getString( "i", args, ++i ) );
						break;

					default:
					{
						throw new IllegalArgumentException( "illegal argument " + args[ i ].charAt( 1 ) );
					}
				}
			} else
			{
				// Plain arguments fill in order, so "u m a b" gives url u, method m and methodArgs
				// [a, b].
				if ( url == null )
					url = args[ i ];
				else if ( method == null )
					method = args[ i ];
				else
					methodArgs = (String[])ArrayUtil.addElement( methodArgs, args[ i ] );
			}
		}

		try
		{
			Object result = Registry.invoke( url, method, methodArgs );
			System.out.println( "result = " + result );
		} catch ( Throwable t )
		{
			System.out.println( "exception: " + t.toString() );
		}
    }
}
