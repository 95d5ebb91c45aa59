package electric.xml.io;

import electric.util.IQNamed;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.XPath;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* A named type
*/

public abstract class Type implements IQNamed, ISchemaConstants
{
	final protected static long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

	protected Namespaces namespaces;
	protected String     namespace;
	protected String     name;
	protected String     javaName;
	protected Class      javaClass;
	protected boolean    inhibit;
			
	public Type()
	{
	}

	/**
	 * setJavaClass derives javaName as well, so both stay consistent.
	 */
	public Type( String namespace, String name, Class javaClass )
	{
		this.namespace = namespace;
		this.name      = name;
		setJavaClass( javaClass );
	}
	
	/**
	* Set the namespaces for this component
	*/
	
	public void setNamespaces( Namespaces namespaces )
	{
		this.namespaces = namespaces;
	}
	
	/**
	* Returns the namespaces of which this component is part
	*/
	
	public Namespaces getNamespaces()
	{
		return namespaces;
	}

	/**
	* Returns the namespace of this type
	*/

	public String getNamespace()
	{
		return namespace;
	}

	/**
	* Sets the namespace for this type
	*/

	public void setNamespace( String namespace )
	{
		this.namespace = namespace;
	}
	
	/**
	* Returns the local name of this type
	*/
	
	public String getName()
	{
		return name;
	}
	
	/**
	* Sets the local name for this type
	*/
	
	public void setName( String name )
	{
		this.name = name;
	}
	
	/**
	* Returns the fully qualified name for this type
	*/
	
	public String getQName()
	{
		return namespace + ":" + name;
	}
	
	/**
	* Returns the java name for this type
	*/
	
	public String getJavaName()
		throws SchemaException
	{
		return javaName;
	}

	/**
	* Sets the java name for this type
	*/

	public void setJavaName( String javaName )
	{
		this.javaName = javaName;
	}
	
	/**
	* Returns the java Class for this type.
	*
	* @return null if a java class cannot be found
	*/
	
	public synchronized Class getJavaClass()
		throws SchemaException
	{
		// A loaded class is cached. A failed load is not cached, so every later call tries again.
		if ( javaClass != null )
		{
			return javaClass;
		}
	
		try
		{
			return javaClass = ClassLoaders.loadClass( getJavaName() );
		}
		catch ( ClassNotFoundException e )
		{
		}

		//getJavaClass() answers null to indicate that the class does not exist.  This
		//is valid for types which support inheritance for example
		
		return null;
	}
	
	public synchronized Class getJavaClassWithCheck()
		throws ClassNotFoundException, SchemaException
	{
		Class javaClass = getJavaClass();
		if ( javaClass != null )
		{
			return javaClass;
		}
	
		throw new ClassNotFoundException( "could not find class with name " + getJavaName() );		
	}

	/**
	* Sets the java Class for this type
	*/
	
	public void setJavaClass( Class javaClass )
	{
		this.javaClass = javaClass;
		// setJavaName does not clear javaClass. A type renamed after its class was set keeps
		// returning the old class from getJavaClass.
		this.javaName = javaClass == null ? null : Reflect.getJavaName( javaClass );
	}
	
	/**
	* Returns if this type is necessary to support SOAP and should always be part of the output services description
	*/
	
	public boolean isStandard()
	{
		return false;
	}

	public boolean getInhibit()
	{
		return inhibit;
	}

	public void setInhibit( boolean inhibit )
	{
		this.inhibit = inhibit;
	}

	/**
	* Adds the types this type depends on to the given vector
	*/

	public void addDependencies( Vector dependencies )
		throws SchemaException
	{
	}
	
	public void addAllDependencies( Hashtable visitedTypes )
		throws SchemaException
	{
		// visitedTypes stops recursion on cyclic dependencies. Each type is expanded at most once
		// per traversal.
		if ( visitedTypes.get( this ) != null )
		{
			return;
		}
		
		visitedTypes.put( this, this );
		
		Vector dependencies = new Vector();
		addDependencies( dependencies );
		
		for ( Enumeration e = dependencies.elements(); e.hasMoreElements(); )
		{
			((Type)e.nextElement()).addAllDependencies( visitedTypes );
		}
	}

	public boolean isMultiReference()
	{
		return true;
	}	
	
	public boolean useSchemaElement()
	{
		return false;
	}

	public SchemaElement getSchemaElement()
		throws SchemaException
	{
		return null;
	}
	
	/**
	* Write the xsd description of this type with the given parent element
	*/
	
	public void writeSchema( Element parent )
		throws SchemaException
	{
	}

	public void writeSchema( Element parent, boolean extend )
		throws SchemaException
	{
		writeSchema( parent );
	}


	/**
	* Reads in the xsd description of this type from the given element
	*/

	public void readSchema( Element element )
		throws SchemaException
	{
	}
	
	/**
	* Allows type to write its schema to a provided root element
	*/
	
	public void appendSchema( Element root, boolean extend )
		throws SchemaException
	{
		// Searches the whole document for a schema whose targetNamespace matches this type's
		// namespace. If none exists, one is created as a child of the given element.
		XPath xpath = new XPath( "//schema[@targetNamespace='" + getNamespace() + "']" );
		
		Element schema = root.getRoot().getElement( xpath );
		if ( schema == null )
		{	
			schema = root.addElement();
			// The default namespace is set to the schema version, so the element named "schema" is
			// in the XML Schema namespace.
			schema.setNamespace( "", getNamespaces().getVersion() );
			schema.setAttribute( "targetNamespace", getNamespace() );
			schema.setName( "schema" );
		}

		writeSchema( schema, extend );
	}

	public void writeJava( PrintWriter writer )
		throws SchemaException
	{
	}

	public String getName( Element namespaceLookup )
	{
		return getName( namespace, name, namespaceLookup );
	}

	public String getName( Element namespaceLookup, Class clazz )
		throws SchemaException
	{
		// Resolves through namespaces, so setNamespaces must have been called first.
		return getType( clazz ).getName( namespaceLookup );
	}	

	/**
	* Returns the prefixed name for the given qualified name within the given element
	*/

	public static String getName( String namespace, String name, Element namespaceLookup )
	{
		// A namespace equal to the lookup element's default namespace needs no prefix. Otherwise
		// an existing prefix is reused, or "ns" plus the root's attribute count is declared on the
		// root, as in Namespaces.getPrefix.
		if ( namespace.equals( namespaceLookup.getNamespace( "" ) ) )
		{
			return name;
		}
		
		String prefix = namespaceLookup.getNamespacePrefix( namespace );
		if ( prefix == null )
		{
			Element root = namespaceLookup.getRoot();
			prefix = "ns" + root.getAttributeObjects().size();
			root.setNamespace( prefix, namespace );
		}

		return prefix + ":" + name;
	}

	public Type getType( Class clazz )
		throws SchemaException
	{
		return namespaces.getTypeForJavaClass( clazz );
	}
	
	/**
	* Allows a type to answer a different type depending on what the runtime object is
	*/
	
	public Type getRuntimeType( Object object, Namespaces namespaces )
		throws SchemaException
	{
		// Subclasses may return a more specific type for the actual object. The default is this
		// type.
		return this;
	}

	/**
	* Writes out the starting tag for the given object of this type
	*/

	public void writeType( IWriter writer )
		throws IOException
	{
		writer.writeType( this );
	}

	/**
	* Writes out the given object of this type
	*/
	
	public abstract void writeObject( IWriter writer, Object object )
		throws IOException;
	
	/**
	* Reads in an instance of this type
	*/
	
	public abstract void readObject( IReader reader, Value value )
		throws IOException;	
}
