package electric.xml.io;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.array.ArrayType;
import electric.xml.io.array.ArrayTypeFactory;
import electric.xml.io.complex.ComplexTypeFactory;
import electric.xml.io.serialize.SerializeType;
import electric.xml.io.serialize.SerializeTypeFactory;
import electric.xml.io.simple.AnyType;

import java.lang.reflect.Constructor;
import java.util.Enumeration;

/** 
 * The Types class stores type information gathered during
 * schema processing. Types.getDefaultTypes() returns a shared types
 * object that initially contains the standard xsd types and accumulates
 * any new type encountered throughout normal processing. 
 */

public final class Types implements ISchemaConstants
{
	static Namespaces xsdNamespaces;
	static Namespace soapNamespace;
	static Namespace serializeNamespace;
	static ITypeFactory typeFactories[];
	static Types defaultTypes;


	/**
	 * Order matters: the constructor below reads the namespaces from initNamespaces(), and the
	 * factories must exist before any lookup.
	 */
	static 
	{
		initNamespaces();
		initMappings();
		initFactories();
		defaultTypes = new Types( "http://www.w3.org/2001/XMLSchema" );
	}
	

	String version;
	Namespaces namespaces;


	/**
	 * Constructs a new types object for a specified schema version
	 */
	public Types( String version )
	{
		this.version = version;

		namespaces = new Namespaces();
		// Every Types object starts with its own XSD version plus the shared soap and serialize
		// namespaces, so types added to those two are visible to all.
		namespaces.addNamespace( xsdNamespaces.getNamespace( version ));
		namespaces.addNamespace( soapNamespace );
		namespaces.addNamespace( serializeNamespace );
	}

	
	/**
	 * Returns the default type object. Use this object when deferred
	 * type building is needed or when you don't know in advance what
	 * schema types you'll need in understanding your request.
	 */
	public static Types getDefaultTypes()
	{
		return defaultTypes;
	}
	

	/**
	 * Returns string indicating the version of XSD used to construct the schema
	 */
	public String getVersion()
	{
		return version;
	}
	
	
	/**
	 * Returns the set of namespaces currently defined by this schema.
	 */
	public Namespaces getNamespaces()
	{
		return namespaces;
	}
	
	
	/** 
	 * Returns the type corrolary for the specified java class
	 */
	public synchronized Type getTypeForJavaClass( Class clazz )
	{										
		// first see if one exists
		Enumeration nn = namespaces.getNamespaces();
		while( nn.hasMoreElements() )
		{	
			Namespace namespace = (Namespace) nn.nextElement();
			
			Enumeration tt = namespace.elements();
			while( tt.hasMoreElements() )
			{
				INamed entry = (INamed) tt.nextElement();

				if( entry instanceof Type )
				{
					Type type = (Type) entry;
					
					// Existing types are searched before any factory runs, so a class maps to the
					// first stored type found in namespace order.
					if( type.getJavaClass().equals( clazz ))
						return type;
				}		
			}
		}
		
		// try and create one	
		for( int i=0; i<typeFactories.length; i++ )
		{
			Type type = typeFactories[ i ].newType( this, clazz );
			if( type != null )
			{
				// add to type system
				addType( type );
				
				return type;
			}	
		}						

		// not supported
		return null;
	}
	
	
	/** 
	 * Returns a new type built from the specified schema element by the
	 * first factory able to handle it.
	 */
	public synchronized Type getType( String type, String uri, Element element ) throws SchemaException
	{
		// No lookup is done first, so each call builds and stores a new type even when one of that
		// name exists.
		for( int i=0; i<typeFactories.length; i++ )
		{
			Type t = typeFactories[ i ].newType( this, type, uri, element );
			if( t != null )
			{
				// add to type system
				addType( t );
				
				return t;
			}	
		}						

		// not supported
		return null;
	}


	/** 
	 * Returns the type corrolary for the specified namespace and name.
	 */
	public synchronized Type getType( String namespace, String name )
	{
		// see if this type already exists		
		Namespace entries = obtainNamespace( namespace );
		
	 	// Only entries that are Type instances can match, so other named entries with the same
	 	// name are skipped.
	 	Type type = (Type) entries.get( name, typeClass != null ? typeClass : (typeClass = classForName( "electric.xml.io.Type" )));
		 
		if( type != null )
			return type;
		
		for( int i=0; i<typeFactories.length; i++ )
		{
			type = typeFactories[ i ].newType( this, namespace, name );
			if( type != null )
			{
				// add to type system
				addType( type );
				
				return type;
			}	
		}						

		// not supported
		return null;
	}
	

	/** 
	 * Returns the type corrolary for the specified java class name
	 */
	public synchronized Type getTypeForJavaName( String javaName )
	{
		// first see if one exists
		Enumeration nn = namespaces.getNamespaces();
		while( nn.hasMoreElements() )
		{	
			Namespace namespace = (Namespace) nn.nextElement();
			
			Enumeration tt = namespace.elements();
			while( tt.hasMoreElements() )
			{
				INamed entry = (INamed) tt.nextElement();

				if( entry instanceof Type )
				{
					Type t = (Type) entry;
					
					if( t.getJavaName().equals( javaName ))
						return t;
				}		
			}
		}
		
		// not supported
		return null;
	}	
	
	/** 
	 * Returns a schema type that matches some specified type definition. The
	 * type definition is composed of a namespace followed by a colon and some 
	 * type name. For example: http://www.w3.org/1999/XMLSchema:string.
	 */
	public synchronized Type getTypeForQName( String definition )
	{
		int index = definition.lastIndexOf( ':' );
		if( index == -1 ) 
			return null;
			
		String namespace = definition.substring( 0, index );
		String name = definition.substring( index +1 );
		
		return getType( namespace, name );
	}
	
	
	/** 
	 * Returns the type for the specified qName. Its prefix is resolved against
	 * the namespaces in scope at the element; a qName without prefix uses the
	 * element's default namespace.
	 */
	public synchronized Type getType( Element element, String qName )
	{
		int index = qName.lastIndexOf( ':' );
	
		// no namespace prefix means they are specifying the default namespace
		if( index == -1 ) 
		{
			// resolve prefix to a namespace
			String namespace = element.getNamespace( "" );
		
			// With no default namespace in scope an unprefixed name resolves to null.
			if( namespace != null )
				return getType( namespace, qName );
			else
				return null;
		}
	
		// determine namespace
		String prefix = qName.substring( 0, index );
		// An unknown prefix gives a null namespace, which then reaches obtainNamespace unchanged.
		String namespace = element.getNamespace( prefix );
	
		// name is everything past the colon
		String name = qName.substring( index +1 );
	
		return getType( namespace, name );
	}	
	
	
	// if type has new namespace then add that namespace to our system 
	void addType( Type type )
	{
		Namespace namespace = obtainNamespace( type.getNamespace() );
		
		namespace.add( type );
	}
	
	
	// returns namespace with specified name (either read in with WSDL
	// or one of the "standard" xsds). If it's not found, we add it
	// to the current collection.
	Namespace obtainNamespace( String namespace )
	{
		Namespace entries = namespaces.getNamespace( namespace );
				
		// Falls back to the shared XSD namespaces, so a schema version other than this object's
		// own can still be found without being added to it.
		if( entries == null )
			entries = xsdNamespaces.getNamespace( namespace );
		
		if( entries == null )
		{
			// Unknown namespaces are created on demand and kept, so lookups of new URIs grow this
			// object.
			entries = new Namespace( namespace );			
			
			namespaces.addNamespace( entries );
		}
		
		return entries;			
	}
	
		
	/** 
	 * Adds a new factory required to process a new or nonstandard type.
	 */
	public static void addTypeFactory( ITypeFactory factory )
	{
		// Not synchronized; the array is replaced, not changed in place, so a running loop keeps
		// its old copy.
		typeFactories = (ITypeFactory[]) ArrayUtil.addElement( typeFactories, factory );
	}		
	

   static void initNamespaces()
   {
		// create each builtin xsd
		xsdNamespaces = new Namespaces();
		for( int i=0; i < XSDS.length; i++ )
			xsdNamespaces.addNamespace( newXSDNamespace( XSDS[ i ]));

		// add non schema types to the soap encoding namespace
		soapNamespace = new Namespace( "http://schemas.xmlsoap.org/soap/encoding/" );
		{
			// Arrays of any type are registered once under the soap encoding namespace.
			soapNamespace.add( new ArrayType( new AnyType() ));
			soapNamespace.setStandard( true );
		}

		// add the <tns>java serialize type
		serializeNamespace = new Namespace( "http://www.themindelectric.com/" );
		{
			// One serialize type named "java" is registered for java.lang.Void.
			serializeNamespace.add( new SerializeType( null, "http://www.themindelectric.com/", "java", voidClass != null ? voidClass : ( voidClass = classForName( "java.lang.Void" ))));			
			serializeNamespace.setStandard( true );
		}		                 
    }
    

	static void initMappings()
	{
		// map the primitive wrapper classes to their simple types
		Mappings.mapClass( booleanClass != null ? booleanClass : ( booleanClass = classForName( "java.lang.Boolean" )), booleanTypeClass != null ? booleanTypeClass : ( booleanTypeClass = classForName( "electric.xml.io.simple.BooleanType" )));
		Mappings.mapClass( byteClass != null ? byteClass : ( byteClass = classForName( "java.lang.Byte" )), byteTypeClass != null ? byteTypeClass : ( byteTypeClass = classForName( "electric.xml.io.simple.ByteType" )));
		Mappings.mapClass( characterClass != null ? characterClass : ( characterClass = classForName( "java.lang.Character" )), charTypeClass != null ? charTypeClass : ( charTypeClass = classForName( "electric.xml.io.simple.CharType" )));

		Mappings.mapClass( doubleClass != null ? doubleClass : ( doubleClass = classForName( "java.lang.Double" )), doubleTypeClass != null ? doubleTypeClass : ( doubleTypeClass = classForName( "electric.xml.io.simple.DoubleType" )));
		Mappings.mapClass( floatClass != null ? floatClass : ( floatClass = classForName( "java.lang.Float" )), floatTypeClass != null ? floatTypeClass : ( floatTypeClass = classForName( "electric.xml.io.simple.FloatType" )));

		Mappings.mapClass( integerClass != null ? integerClass : ( integerClass = classForName( "java.lang.Integer" )), intTypeClass != null ? intTypeClass : ( intTypeClass = classForName( "electric.xml.io.simple.IntType" )));
		Mappings.mapClass( longClass != null ? longClass : ( longClass = classForName( "java.lang.Long" )), longTypeClass != null ? longTypeClass : ( longTypeClass = classForName( "electric.xml.io.simple.LongType" )));
		Mappings.mapClass( shortClass != null ? shortClass : ( shortClass = classForName( "java.lang.Short" )), shortTypeClass != null ? shortTypeClass : ( shortTypeClass = classForName( "electric.xml.io.simple.ShortType" )));

		// map the collection classes
		Mappings.mapClass( "java.util.Vector", "http://www.themindelectric.com/collections/", "vector", "electric.xml.io.collections.VectorType" );
		Mappings.mapClass( "java.util.Hashtable", "http://xml.apache.org/xml-soap", "Map", "electric.xml.io.collections.HashtableType" );
		Mappings.mapClass( "java.util.HashMap", "http://www.themindelectric.com/collections/", "hashmap", "electric.xml.io.collections.HashMapType" );
		Mappings.mapClass( "java.util.HashSet", "http://www.themindelectric.com/collections/", "hashset", "electric.xml.io.collections.HashSetType" );
		Mappings.mapClass( "java.util.LinkedList", "http://www.themindelectric.com/collections/", "linkedlist", "electric.xml.io.collections.LinkedListType" );
		Mappings.mapClass( "java.util.ArrayList", "http://www.themindelectric.com/collections/", "arraylist", "electric.xml.io.collections.ArrayListType" );
	}
	

	static void initFactories()
	{
		// Starts empty so addTypeFactory can grow the array.
		typeFactories = new ITypeFactory[ 0 ];

		addTypeFactory( Mappings.mappingFactory );
		addTypeFactory( new ArrayTypeFactory() );
		addTypeFactory( new SerializeTypeFactory() );
		addTypeFactory( new ComplexTypeFactory() );
	}
	
	
	// generates an appropriate XSD namespace
	static Namespace newXSDNamespace( String xsd )
	{
		// Each XSD version gets its own namespace and its own instances of the builtin types.
		Namespace namespace = new Namespace( xsd );
		namespace.setStandard( true );

		// add builtin simple types
		addType( namespace, xsd, "electric.xml.io.simple.IntType" );
		addType( namespace, xsd, "electric.xml.io.simple.ByteType" );
		addType( namespace, xsd, "electric.xml.io.simple.ShortType" );  

		addType( namespace, xsd, "electric.xml.io.simple.LongType" );    
		addType( namespace, xsd, "electric.xml.io.simple.FloatType" );
		addType( namespace, xsd, "electric.xml.io.simple.DoubleType" );

		addType( namespace, xsd, "electric.xml.io.simple.BooleanType" );
		addType( namespace, xsd, "electric.xml.io.simple.CharType" );

		addType( namespace, xsd, "electric.xml.io.simple.StringType" );
		addType( namespace, xsd, "electric.xml.io.simple.ByteArrayType" );
		addType( namespace, xsd, "electric.xml.io.simple.DecimalType" );
		addType( namespace, xsd, "electric.xml.io.simple.DateTimeType" );
		addType( namespace, xsd, "electric.xml.io.simple.HexType" );       

		// AnyType is added last, so exact simple types are found before it when entries are
		// scanned in order.
		addType( namespace, xsd, "electric.xml.io.simple.AnyType" );        

		return namespace;
	}
	
	
	// dynamically adds a new xml type to the set of builtins
	static void addType( Namespace namespace, String uri, String typeClassName )
	{
		try
		{
			// Builtin types must have a public constructor taking the namespace URI as a String.
			Class typeClass = Reflect.getClass( typesClass != null ? typesClass : ( typesClass = classForName( "electric.xml.io.Types" )), typeClassName );
			
			Constructor constructor = typeClass.getConstructor( new Class[]{ stringClass != null ? stringClass : ( stringClass = classForName( "java.lang.String" ))} );

			INamed type = (INamed) constructor.newInstance( new Object[]{ uri } );

		 	namespace.add( type );
		}
		catch( Exception e ) {}
	}    


    static Class classForName( String className )
    {
        try
        { 
            // Failure is rethrown as an Error, so a missing class during static setup stops Types
            // from loading.
            return Class.forName( className );
        }
        catch( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
    
    
    /**
     * Class objects resolved lazily by name and cached.
     */
    static Class charTypeClass;
	static Class characterClass;
	static Class shortClass;
	static Class voidClass;
	static Class intTypeClass;
	static Class shortTypeClass;
	static Class typeClass;
	static Class booleanClass;
	static Class floatTypeClass;
	static Class byteClass;
	static Class stringClass;
	static Class byteTypeClass;
	static Class doubleClass;
	static Class integerClass;
	static Class longTypeClass;
	static Class doubleTypeClass;
	static Class floatClass;
	static Class booleanTypeClass;
	static Class typesClass;
	static Class longClass;  
}
