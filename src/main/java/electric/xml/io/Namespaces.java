package electric.xml.io;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.array.ArrayType;
import electric.xml.io.array.ArrayTypeFactory;
import electric.xml.io.complex.ComplexTypeFactory;
import electric.xml.io.complex.SchemaEntry;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.serialize.SerializeType;
import electric.xml.io.serialize.SerializeTypeFactory;
import electric.xml.io.simple.AnyType;
import electric.xml.io.simple.SimpleTypeFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* A collection of service description types
*/

public final class Namespaces implements ISchemaConstants
{	
	//singleton instance of array type
	private static ArrayType   arrayType;
 
	//used to cache the various namespaces by version
	private static Hashtable  versionToNamespaces = new Hashtable();

	//default namespaces instance for this version
	private static Namespaces defaultNamespaces;

	//type factories shared by all namespaces instances
	private static ITypeFactory[] typeFactories = new ITypeFactory[ 0 ];

	//static initializer for the list of default mappings for this version of
	//soap
	static
	{
		// Runs initMappings once, when the class is first used. versionToNamespaces and
		// typeFactories are declared above this block, so they are initialized before it runs. If
		// either moved below it, its initializer would wipe what initMappings filled in.
		initMappings();
	}
	
	//version for this instance
	private String version;
	
	private IQNamed items[] = new IQNamed[ 0 ];	

	/**
	 * Used only while building the standard sets. There is nothing to copy from yet, so it starts
	 * with an empty item array.
	 */
	private Namespaces()
	{
	}

	/**
	 * The version must already be registered by initPrimitiveMappings. For any other value
	 * getStandardNamespaces returns null and the copy throws NullPointerException. The array is
	 * copied so items added here never reach the shared standard set, but the item objects
	 * themselves are shared.
	 */
	public Namespaces( String version )
	{
		this.version = version;
		
		Namespaces namespaces =  getStandardNamespaces( version );
		
		items = new IQNamed[ namespaces.items.length ];

		System.arraycopy( namespaces.items, 0, items, 0, items.length );
	}
	
	/**
	* Returns the static Namespaces instance for this version of soap.
	*/
	
	public static Namespaces getDefaultNamespaces()
	{
		return defaultNamespaces;
	}
	
	/**
	* Returns the version for this Namespaces instance.
	*/
	
	public String getVersion()
	{
		return version;
	}

	/**
	* Returns the services description items contained within a Namespaces object
	*/
	
	public IQNamed[] getItems()
	{
		return items;
	}
	
	/**
	* Returns an enumeration of the services description items contained within a Namespaces object
	*/
	
	public synchronized Enumeration getItems( Class classz )
	{
		Vector items = new Vector();
		for ( int i = 0; i < this.items.length; i++ )
		{
			if ( classz.isInstance( this.items[ i ] ) )
			{
				items.addElement( this.items[ i ] );
			}
		}
		return items.elements();
	}
	
	/**
	* Adds a service description component to the Namespaces
	*/
	
	public synchronized void addItem( IQNamed item )
	{
		items = (IQNamed[])ArrayUtil.addElement( items, item );
	}
	
	/**
	* Returns a cached service description component based on its qualified name and class
	*/
	
	public IQNamed getItem( String qname, Class classz )
		throws SchemaException
	{
		int colon = qname.lastIndexOf( ':' );
		if ( colon == -1 )	
		{
			return null;
		}
		
		String namespace = qname.substring( 0, colon );
		String name      = qname.substring( colon + 1 );
		
		return getItem( namespace, name, classz );
	}
	
	/**
	* Returns a cached service description component based on its namespace, name, and class
	*/
	
	public synchronized IQNamed getItem( String namespace, String name, Class classz )
		throws SchemaException
	{
		// Scans in insertion order, so the first match wins.
		for ( int i = 0; i < items.length; i++ )
		{
			IQNamed item = items[ i ];
			if ( namespace.equals( item.getNamespace() ) && 
				name.equals( item.getName() ) && 
				classz.isInstance( item ) )
			{
				return item;
			}
		}
		
		throw new SchemaException( "could not find a " + classz.getName() + " with qname " + namespace + ":" + name );
	}

	/**
	 * Lookup order is cached Type, then SchemaEntry, then a registered Mapping, then the type
	 * factories. Only the first result is used, so reordering these steps changes which type a
	 * class maps to.
	 */
	public Type getTypeForJavaClass( Class clazz )
		throws SchemaException
	{
		IQNamed items[] = getItems();
		for ( int i = 0; i < items.length; i++ )
		{
			IQNamed item = items[ i ];	
			if ( item instanceof Type )
			{
				Type type = (Type)item;
				if ( clazz.equals( type.getJavaClass() ) )
				{
					return type;
				}
			}

			if ( item instanceof SchemaEntry )
			{
				SchemaEntry entry = (SchemaEntry)item;
				if ( clazz.equals( entry.getJavaClass() ) )
				{
					return entry.getType();
				}
			}
		}

		//see if we have a mapping for this type

		Mapping mapping = Mappings.getMapping( clazz.getName() );
		if ( mapping != null )
		{
			if ( mapping.getSchema() != null )
			{
				return getTypeWithSchema( mapping.getNamespace(), mapping.getName(), mapping.getSchema() );
			}
			else
			{
				Type type = mapping.newType( this );
				// mapping.newType has no Java class, so it is set here. Later scans of the cache
				// then find this type by class.
				type.setJavaClass( clazz );
				return addType( type );
			}
		}

		//no mapping for this type, use provided type factories to determine proper
		//xml type mapping for this java type

		for ( int i = 0; i < typeFactories.length; i++ )
		{
			Type type = typeFactories[ i ].newType( this, clazz );

			if ( type != null )
			{
				return addType( type );
			}
		}

		throw new SchemaException( "could not find XML type associated with " + clazz.getName() );
	}
	
	/**
	* Returns a type based on its qualified name
	*/
	
	public Type getTypeWithQName( String qname )
		throws SchemaException
	{
		int colon = qname.lastIndexOf( ':' );
		if ( colon == -1 )
		{
			return null;
		}	
	
		String namespace = qname.substring( 0, colon );	
		String name = qname.substring( colon + 1 );
		
		return getTypeWithName( namespace, name );
	}
	
	/**
	* Returns a type based on its namespace and name
	*/
	
	public Type getTypeWithName( String namespace, String name )
		throws SchemaException
	{
		Type type = getCachedType( namespace, name );
		if ( type == null )		
		{
			// Standard sets are keyed by schema version, so this fallback only finds types in an
			// XML Schema namespace. A type found there is returned without being added to this
			// instance.
			Namespaces namespaces = getStandardNamespaces( namespace );
			if ( namespaces != null )
			{
				type = namespaces.getCachedType( namespace, name );
			}
		}
		
		if ( type != null )
		{
			return type;
		}
		
		Mapping mapping = Mappings.getMapping( namespace, name );	
		if ( mapping != null )
		{
			if ( mapping.getSchema() != null )
			{
				return getTypeWithSchema( namespace, name, mapping.getSchema() );
			}
			else
			{
				return addType( mapping.newType( this ) );
			}
		}
		
		for ( int i = 0; i < typeFactories.length; i++ )
		{
			type = typeFactories[ i ].newType( this, namespace, name );
			
			if ( type != null )
			{
				return addType( type );
			}
		}
	
		throw new SchemaException( "could not find a type with qname " + namespace + ":" + name );
	}
	
	public Type getTypeWithQName( Element parent, String qname )
		throws SchemaException
	{
		int colon = qname.lastIndexOf( ':' );
		if ( colon == -1 )
		{
			// An unprefixed name is resolved against the parent's default namespace. If there is
			// no default namespace, this throws.
			String namespace = parent.getNamespace( "" );
			if ( namespace != null )
			{
				return getTypeWithName( namespace, qname );
			}
			throw new SchemaException( "could not find a type with qname " + qname );
		}
		
		String prefix    = qname.substring( 0, colon );
		String namespace = parent.getNamespace( prefix );
		String name      = qname.substring( colon + 1 );
		// A prefix that is not declared in scope throws, as a missing default namespace does.
		if ( namespace == null )
		{
			throw new SchemaException( "could not find a type with qname " + qname );
		}
		return getTypeWithName( namespace, name );		
	}
	
	/**
	* Returns a type based on its namespace, local name, and schema
	*/
	
	public Type getTypeWithSchema( String namespace, String name, Element schema )
		throws SchemaException
	{
		// A schema held by the mapping replaces the one passed in. Only a mapping without its own
		// schema reads the caller's schema.
		Mapping mapping = Mappings.getMapping( namespace, name );
		if ( mapping != null )
		{
			if ( mapping.getSchema() == null )
			{
				Type type = mapping.newType( this );
				type.readSchema( schema );
				return addType( type );
			}
			
			schema = mapping.getSchema();
		}
		
		for ( int i = 0; i < typeFactories.length; i++ )
		{
			Type type = typeFactories[ i ].newType( this, namespace, name, schema );			
			if ( type != null )
			{
				return addType( type );
			}
		}
		
		throw new SchemaException( "could not find a type with qname " + namespace + ":" + name );
	}

	/**
	 * Types are unique by namespace and name. When one already exists, the cached instance is
	 * returned instead of the argument, so callers must use the return value.
	 */
	private synchronized Type addType( Type type )
		throws SchemaException
	{
		Type cachedType = getCachedType( type.getNamespace(), type.getName() );
		if ( cachedType != null )
		{
			return cachedType;
		}

		//see if the java name is the same as a java name for another xml type
		//this is not supported, but if it occurs the name of the new java
		//type is mangled to make sure that we have a unique name

		if ( !( type instanceof ArrayType ) )
		{
			try
			{
				String javaName = type.getJavaName();
				if ( getCachedTypeWithJavaName( javaName ) != null )
				{
					type.setJavaName( getNewName( javaName ) );
					return addType( type );
				}
			}
			catch ( SchemaException e )
			{
				// a clash that cannot be renamed is not added under a duplicate java name
				throw e;
			}
			catch ( Throwable t )
			{
				t.printStackTrace();
			}
		}

		items = (IQNamed[])ArrayUtil.addElement( items, type );
		return type;
	}

	/**
	 * Examples: "Foo" gives "Foo1", "Foo1" gives "Foo2", "Foo9" throws. Any trailing digit is
	 * bumped, so "Int32" gives "Int33". The name must be non-empty or charAt throws.
	 */
	private String getNewName( String javaName )
		throws SchemaException
	{
		//does classname end with a number

		char lastChar = javaName.charAt( javaName.length() - 1 );
		if ( lastChar == '9' )
		{
			throw new SchemaException( "name clash algorithm cannot support more than 9 clashes" );
		}

		if( Character.isDigit( lastChar ) )
		{
			//bump the number
			return javaName.substring( 0, javaName.length() -1 ) + ( (char)( lastChar + 1 ) );
		}	
		else
		{
			//it doesn't so we append a '1'
			return javaName + '1';
		}
	}

	public Type getCachedTypeWithJavaName( String javaName )
		throws SchemaException
	{
		IQNamed items[] = getItems();
		for ( int i = 0; i < items.length; i++ )
		{
			IQNamed item = items[ i ];
			if ( item instanceof Type && !( item instanceof ArrayType ) )
			{
				if ( javaName.equals( ((Type)item).getJavaName() ) )
				{
					return (Type)item;
				}
			}					
		}
		return null;
	}
	
	private Type getCachedType( String namespace, String name )
	{
		IQNamed items[] = getItems();
		for ( int i = 0; i < items.length; i++ )
		{
			IQNamed item = items[ i ];
			if ( item instanceof Type &&
				namespace.equals( item.getNamespace() ) &&  
				name.equals( item.getName() ) )
			{
				return (Type)item;
			}					
		}
		return null;
	}
	
	public static synchronized void addTypeFactory( ITypeFactory typeFactory )
	{
		typeFactories = (ITypeFactory[])ArrayUtil.addElement( typeFactories, typeFactory );
	}
	
	public static String getPrefix( Element parent, String namespace, String prefix )
	{
		// A prefix already in scope of parent is reused, and the requested prefix is then ignored.
		// A new prefix is declared on the root so it is in scope for the whole document.
		String existingPrefix = parent.getNamespacePrefix( namespace );
		if ( existingPrefix != null )
		{
			return existingPrefix;
		}
		
		Element root = parent.getRoot();
		root.setNamespace( prefix, namespace );

		return prefix;
	}
	
	public static String getPrefix( Element parent, String namespace )
	{
		String existingPrefix = parent.getNamespacePrefix( namespace );
		if ( existingPrefix != null )
		{
			return existingPrefix;
		}


		Element root   = parent.getRoot();
		// The prefix comes from the root's current attribute count, for example "ns3" when the
		// root has 3 attributes.
		String  prefix = "ns" + root.getAttributeObjects().size();

		root.setNamespace( prefix, namespace );

		return prefix;
	}	

	private static void initMappings()
	{
		// Primitive sets must exist before the constructor call below, because it copies the set
		// registered for its version. That call requires the 2001 schema namespace to be among
		// XSDS.
		for ( int i = 0; i < XSDS.length; i++ )
		{
			initPrimitiveMappings( XSDS[ i ] );
		}

		initComplexMappings();
			
		initTypeFactories();

		defaultNamespaces = new Namespaces( "http://www.w3.org/2001/XMLSchema" );
	}
	
	private static void initPrimitiveMappings( String version )
	{
		Namespaces namespaces = new Namespaces();
		namespaces.version = version;

		// Each class is loaded by name through a constructor taking the version string. A class
		// that fails to load or construct is silently left out of the set.
		String className = "electric.xml.io.simple.";
	
		addType( namespaces, version, className + "IntType"     );   
		addType( namespaces, version, className + "ByteType"    );	
		addType( namespaces, version, className + "ShortType"   );	
		addType( namespaces, version, className + "LongType"    );

		addType( namespaces, version, className + "FloatType"   );
		addType( namespaces, version, className + "DoubleType"  );

		addType( namespaces, version, className + "BooleanType" );

		addType( namespaces, version, className + "CharType"    );
		addType( namespaces, version, className + "StringType"  );

		addType( namespaces, version, className + "ByteArrayType" );

		addType( namespaces, version, className + "DecimalType" );
		addType( namespaces, version, className + "IntegerType" );

		addType( namespaces, version, className + "DateTimeType" );
		addType( namespaces, version, className + "HexType" );

		addType( namespaces, version, className + "AnyType" );
			
		//array type	
			
		arrayType = new ArrayType( new AnyType() );
		namespaces.addItem( arrayType );

		//serialize type to handle null

			// Registers a type for java.lang.Void, so null values have a type to serialize with.
			namespaces.addItem( new SerializeType( null, "http://www.themindelectric.com/", "java", Void.class ) );

		// The set is registered only after it is fully populated.
		versionToNamespaces.put( version, namespaces );

	}
	
	private static void initComplexMappings()
	{
		Mappings.mapClass( "java.net.URL", "http://www.w3.org/2001/XMLSchema", "anyURI", "electric.xml.io.simple.URIType" );

		//setup well known collection types

		Mappings.mapClass( "java.util.Vector",     "http://www.themindelectric.com/collections/", "Vector", "electric.xml.io.collections.VectorType" );
		Mappings.mapClass( "java.util.Hashtable",   "http://www.themindelectric.com/collections/", "Hashtable", "electric.xml.io.collections.HashtableType" );

		Mappings.mapClass( "java.util.HashMap",     "http://www.themindelectric.com/collections/", "HashMap", "electric.xml.io.collections.HashMapType" );
		Mappings.mapClass( "java.util.HashSet",     "http://www.themindelectric.com/collections/", "HashSet", "electric.xml.io.collections.HashSetType" );
		Mappings.mapClass( "java.util.LinkedList",  "http://www.themindelectric.com/collections/", "LinkedList", "electric.xml.io.collections.LinkedListType" );
		Mappings.mapClass( "java.util.ArrayList", "http://www.themindelectric.com/collections/", "ArrayList", "electric.xml.io.collections.ArrayListType" );
		Mappings.mapClass( "java.util.TreeMap",    "http://www.themindelectric.com/collections/", "TreeMap", "electric.xml.io.collections.TreeMapType" );

		//setup well known sun collection types

		Mappings.mapClass( "com.sun.java.util.collections.Vector",     "http://www.themindelectric.com/collections/", "SunVector", "electric.xml.io.collections.sun.VectorType" );
		Mappings.mapClass( "com.sun.java.util.collections.Hashtable",   "http://www.themindelectric.com/collections/", "SunHashtable", "electric.xml.io.collections.sun.HashtableType" );

		Mappings.mapClass( "com.sun.java.util.collections.HashMap",     "http://www.themindelectric.com/collections/", "SunHashMap", "electric.xml.io.collections.sun.HashMapType" );
		Mappings.mapClass( "com.sun.java.util.collections.HashSet",     "http://www.themindelectric.com/collections/", "SunHashSet", "electric.xml.io.collections.sun.HashSetType" );
		Mappings.mapClass( "com.sun.java.util.collections.LinkedList",  "http://www.themindelectric.com/collections/", "SunLinkedList", "electric.xml.io.collections.sun.LinkedListType" );
		Mappings.mapClass( "com.sun.java.util.collections.ArrayList", "http://www.themindelectric.com/collections/", "SunArrayList", "electric.xml.io.collections.sun.ArrayListType" );
		Mappings.mapClass( "com.sun.java.util.collections.TreeMap",    "http://www.themindelectric.com/collections/", "SunTreeMap", "electric.xml.io.collections.sun.TreeMapType" );	

		//setup up mime mappings

		Mappings.mapClass( "electric.util.mime.MIMEData", "http://mime/", "data", "electric.xml.io.mime.MIMEType" );
		
		//setup up async mappings
		
		Mappings.mapClass( "electric.util.async.Async", "http://async/", "asyncObject", "electric.xml.io.async.AsyncType" );	

		//setup up exml mappings
		
		Mappings.mapClass( "electric.xml.Document", "http://exml/", "document", "electric.xml.io.documents.DocumentType" );	
	}
	
	private static void initTypeFactories()
	{
		addTypeFactory( new ArrayTypeFactory() );
		addTypeFactory( new SerializeTypeFactory() );
		addTypeFactory( new SimpleTypeFactory() );
		addTypeFactory( new ComplexTypeFactory() );	
	}
	
	private static Namespaces getStandardNamespaces( String version )
	{
		return (Namespaces)versionToNamespaces.get( version );
	}
	
	//this method adds a standard type to the services description
	
	private static void addType( Namespaces namespaces, String version, String className )
	{
		try
		{
			Type type = (Type)ClassLoaders.loadClass( className ).getConstructor( new Class[]{ String.class } ).newInstance( new Object[]{ version } ); 
			type.setNamespaces( namespaces );
			namespaces.addItem( type );
		}
		catch ( Exception e )
		{			
		}
	}
	
	public static ArrayType getArrayType()
	{
		return arrayType;
	}
}
