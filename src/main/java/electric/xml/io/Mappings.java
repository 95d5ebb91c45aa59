/*
 * Process-wide static registry that converts between java names and XML qualified names. Class
 * mappings are stored twice, by java class name and by "namespace:name". Package and namespace
 * links are stored in both directions, and unmapped packages fall back to a namespace built from
 * namespacePrefix. startup or readMappings loads map files through MappingReader, and clear resets
 * everything.
 */
package electric.xml.io;

import electric.util.ClassPath;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.mapping.MappingReader;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
* The static registry of mappings between java classes and XML types, and between java
* packages and namespaces.
*/

public final class Mappings
{
	/**
	 * A package with no mapping of its own gets the namespace prefix + package + "/".
	 */
	private static final String DEFAULT_NAMESPACE_PREFIX = "http://www.themindelectric.com/package/";

	private static Hashtable classMappings = new Hashtable();
	/**
	 * Keyed by namespace + ":" + name, for example "urn:shop:Order".
	 */
	private static Hashtable nameMappings = new Hashtable();
	private static Hashtable packageToNamespace = new Hashtable();
	private static Hashtable namespaceToPackage = new Hashtable();
	/**
	 * Used by getJavaName when a namespace maps to no package; null leaves the bare name.
	 */
	private static String defaultPackage;
	private static String namespacePrefix = DEFAULT_NAMESPACE_PREFIX;

	/**
	* Reads the default mappings
	*/

	public static void startup()
		throws IOException, ParseException
	{
		readMappings();
	}

	/**
	* Removes every mapping and restores the default package and namespace prefix
	*/

	public static synchronized void clear()
	{
		classMappings.clear();
		nameMappings.clear();
		packageToNamespace.clear();
		namespaceToPackage.clear();
		defaultPackage = null;
		namespacePrefix = DEFAULT_NAMESPACE_PREFIX;
	}

	/**
	* Reads the map files found in the directories, JARs and Zip files of the class path
	*/

	public static void readMappings()
		throws IOException, ParseException
	{
		MappingReader reader = new MappingReader();
		String[] paths = ClassPath.getClassPaths();

		for ( int i = 0; i < paths.length; i++ )
		{
			// Lower-cased only for the suffix test; the original path is what gets read, and
			// entries that are neither archives nor directories are skipped.
			String path = paths[ i ].toLowerCase();
			if ( path.endsWith( ".jar" ) || path.endsWith( ".zip" ) || new File( paths[ i ] ).isDirectory() )
			{
				reader.read( paths[ i ] );
			}
		}
	}

	/**
	* Reads the mappings from a ';'-separated list of map files, directories, JARs and Zip files
	*/

	public static void readMappings( String path )
		throws IOException, ParseException
	{
		new MappingReader().readMappings( path );
	}

	public static synchronized void mapPackage( String javaPackage, String namespace )
	{
		packageToNamespace.put( javaPackage, namespace );
		// Mapping a namespace again replaces its package here, but the earlier package still
		// points at that namespace in packageToNamespace.
		namespaceToPackage.put( namespace, javaPackage );
	}

	public static void setDefaultPackage( String javaPackage )
	{
		defaultPackage = javaPackage;
	}

	public static void setNamespacePrefix( String prefix )
	{
		namespacePrefix = prefix;
	}

	public static String getNamespacePrefix()
	{
		return namespacePrefix;
	}

	/**
	* Maps the java class to the given namespace and name, written and read by the named type class
	*/

	public static void mapClass( String javaName, String namespace, String name, String typeClassName )
	{
		addMapping( new Mapping( javaName, namespace, name, typeClassName ) );
	}

	/**
	* Maps the java class to the given namespace and name, described by the schema element
	*/

	public static void mapClass( String javaName, String namespace, String name, Element schema )
	{
		addMapping( new Mapping( javaName, namespace, name, schema ) );
	}

	private static synchronized void addMapping( Mapping mapping )
	{
		// A schema mapping need not name a class; it is then found by its qualified name only.
		if ( mapping.getJavaName() != null )
		{
			classMappings.put( mapping.getJavaName(), mapping );
		}

		// A second mapping with the same qualified name replaces the first.
		nameMappings.put( mapping.getNamespace() + ":" + mapping.getName(), mapping );
	}

	/**
	* Returns the namespace of the java package
	*/

	public static synchronized String getNamespace( String javaPackage )
	{
		if ( javaPackage == null )
		{
			javaPackage = "";
		}

		String namespace = (String)packageToNamespace.get( javaPackage );
		// Example: with the default prefix, package "com.acme" gives the prefix followed by
		// "com.acme/", and null or "" gives the prefix followed by "/".
		return namespace != null ? namespace : namespacePrefix + javaPackage + "/";
	}

	/**
	* Returns the java package of the namespace, or null when there is none
	*/

	public static synchronized String getPackage( String namespace )
	{
		String javaPackage = (String)namespaceToPackage.get( namespace );
		// namespace must not be null, since Hashtable.get throws on a null key. Only unmapped
		// namespaces in the prefix form are reversed; any other unmapped namespace gives null.
		if ( javaPackage == null && namespace.startsWith( namespacePrefix ) && namespace.endsWith( "/" ) )
		{
			// the reverse of getNamespace: prefix + package + "/"
			javaPackage = namespace.substring( namespacePrefix.length(), namespace.length() - 1 );
		}

		return javaPackage;
	}

	/**
	* Returns the java class name for the XML type: the mapped class, else the name in the
	* package of the namespace, else in the default package
	*/

	public static String getJavaName( String namespace, String name )
	{
		Mapping mapping = getMapping( namespace, name );
		// A schema mapping with no java name falls through to the package rules below.
		if ( mapping != null && mapping.getJavaName() != null )
		{
			return mapping.getJavaName();
		}

		String javaPackage = getPackage( namespace );
		if ( javaPackage == null )
		{
			javaPackage = defaultPackage;
		}

		// Example: the prefix + "com.acme/" with name "Order" gives "com.acme.Order"; the prefix +
		// "/" yields package "" and so just "Order".
		return javaPackage == null || javaPackage.length() == 0 ? name : javaPackage + "." + name;
	}

	/**
	* Returns the mapping of the java class with the given name, or null
	*/

	public static Mapping getMapping( String javaName )
	{
		return (Mapping)classMappings.get( javaName );
	}

	/**
	* Returns the mapping of the XML type with the given namespace and name, or null
	*/

	public static Mapping getMapping( String namespace, String name )
	{
		return (Mapping)nameMappings.get( namespace + ":" + name );
	}
}
