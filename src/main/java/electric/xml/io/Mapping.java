/*
 * Holds one mapping from a java class to an XML namespace and name, in one of two forms fixed at
 * construction: a type class name or a schema element. Mappings stores these under both the java
 * name and the qualified XML name. newType instantiates the type class by reflection and
 * configures the new Type with this mapping's namespaces, names and java name.
 */
package electric.xml.io;

import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Maps a java class to an XML namespace and name, either through a type class or through a
 * schema definition.
 */

public final class Mapping
{
	private String  javaName;
	private String  namespace;
	private String  name;
	/**
	 * Null when built with a schema.
	 */
	private String  typeClassName;
	private Element schema;

	public Mapping( String javaName, String namespace, String name, String typeClassName )
	{
		this.javaName      = javaName;
		this.namespace     = namespace;
		this.name          = name;
		this.typeClassName = typeClassName;
	}

	public Mapping( String javaName, String namespace, String name, Element schema )
	{
		this.javaName  = javaName;
		this.namespace = namespace;
		this.name      = name;
		this.schema    = schema;
	}

	/**
	* Returns the name of the mapped java class
	*/

	public String getJavaName()
	{
		return javaName;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getName()
	{
		return name;
	}

	/**
	* Returns the schema definition, or null when the mapping names a type class
	*/

	public Element getSchema()
	{
		return schema;
	}

	/**
	* Returns a new instance of the type class, set up with this mapping's names
	*/

	public Type newType( Namespaces namespaces )
		throws SchemaException
	{
		Type type;

		try
		{
			// Needs a public no-argument constructor; a missing class, a failed construction or a
			// class that is not a Type all land in the catch.
			type = (Type)ClassLoaders.loadClass( typeClassName ).newInstance();
		}
		catch ( Exception e )
		{
			throw new SchemaException( "could not create type " + typeClassName + " for " + javaName + ": " + e );
		}

		type.setNamespaces( namespaces );
		type.setNamespace( namespace );
		type.setName( name );
		type.setJavaName( javaName );
		return type;
	}
}
