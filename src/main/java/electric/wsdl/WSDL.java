/*
 * Builds WSDL definitions in two ways. The parsing constructor reads an existing document section
 * by section. The generating constructors create one Service and let each selected protocol
 * factory add its port types, bindings and ports. Both keep every item in one Namespaces, which
 * the getters and the written document draw from. Factories are registered statically with
 * addFactory and consulted in registration order, both when generating and when recognizing parsed
 * bindings and ports, with a WSDLFactory as the fallback.
 */
package electric.wsdl;

import electric.net.http.HTTPMessage;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IQNamed;
import electric.util.XURL;
import electric.util.io.Streams;
import electric.util.reflect.Reflect;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.XMLDecl;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * WSDL definitions, either parsed from a document or generated from Java methods. Messages, port
 * types, bindings and services are held with the schema types in one Namespaces and looked up by
 * "namespace:name" qualified names.
 */
public final class WSDL implements IWSDLConstants
{
	/**
	 * These four are bound to the default prefix and to the soap, http and mime prefixes on the
	 * root of a generated document.
	 */
	private static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";
	private static final String HTTP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/http/";
	private static final String MIME_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/mime/";
	/**
	 * Schema version used for every generated WSDL, and for a parsed one whose first schema
	 * namespace is not listed in ISchemaConstants.XSDS.
	 */
	private static final String DEFAULT_VERSION = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Protocol factories by name; factoryNames keeps the order they were added in.
	 */
	private static Hashtable    factories = new Hashtable();
	private static String[]     factoryNames = new String[ 0 ];
	/**
	 * Null until setProtocols is called, in which case the generating constructor falls back to
	 * factoryNames.
	 */
	private static String[]     protocols;
	/**
	 * Asked last, when no registered factory recognizes a parsed binding or port.
	 */
	private static IWSDLFactory defaultFactory = new WSDLFactory();
	/**
	 * Base to which getTargetNamespace appends the class name; startup may replace it.
	 */
	private static String       defaultTargetNamespace = "http://tempuri.org/";

	private String     name;
	private String     targetNamespace;
	private Namespaces namespaces;
	private Document   document;


	/**
	 * Reads the base of generated target namespaces from the system property
	 * electric.wsdl.targetNamespace, when set.
	 */
	public static void startup()
	{
		String namespace = Context.getSystemProperty( TARGET_NAMESPACE_PROPERTY );
		if ( namespace != null )
			defaultTargetNamespace = namespace;
	}


	public static synchronized void addFactory( String protocol, IWSDLFactory factory )
	{
		// Hashtable.put returns the previous factory, so re-adding a protocol swaps its factory
		// but keeps its single place in factoryNames.
		if ( factories.put( protocol, factory ) == null )
			factoryNames = (String[])ArrayUtil.addElement( factoryNames, protocol );
	}


	/**
	 * Selects the protocols whose bindings generated WSDL gets. Until set, every added factory is
	 * used, in the order added.
	 */
	public static void setProtocols( String[] protocols )
	{
		WSDL.protocols = protocols;
	}


	/**
	 * The targetNamespace property of the context, else the default base followed by the class
	 * name.
	 */
	public static String getTargetNamespace( String className, Context context )
	{
		String namespace = (String)Context.getProperty( context, TARGET_NAMESPACE );
		// The class name is appended directly, with nothing inserted between it and the base.
		return namespace != null ? namespace : defaultTargetNamespace + className;
	}


	/**
	 * Parses the WSDL at path, read over http(s) or from a file. The types, messages, port types,
	 * bindings and services are read in that order, so each can refer to the ones before it.
	 */
	public WSDL( String path, Context context, Class[] referenceClasses )
	throws WSDLException, ParseException, IOException
	{
		// Document decodes the bytes by their byte order mark or declared encoding before parsing.
		document = new Document( read( path, context ) );
		Element root = document.getRoot();
		// A root of any other name is rejected before anything is registered.
		if ( root == null || !"definitions".equals( root.getName() ) )
			throw new WSDLException( path + " is not a WSDL document: its root is not <definitions>" );

		name = root.getAttributeValue( "name" );
		targetNamespace = root.getAttributeValue( TARGET_NAMESPACE );
		if ( targetNamespace == null )
			throw new WSDLException( "<definitions> is missing targetNamespace attribute" );

		Element types = root.getElement( "types" );
		Elements schemas = types == null ? null : types.getElements( "schema" );
		// Only the first schema decides the version: its namespace is used when
		// ISchemaConstants.XSDS lists it, otherwise the default stays.
		String version = DEFAULT_VERSION;
		if ( schemas != null && schemas.hasMoreElements() )
		{
			String schemaVersion = types.getElement( "schema" ).getNamespace();
			if ( ArrayUtil.indexOf( schemaVersion, ISchemaConstants.XSDS ) != -1 )
				version = schemaVersion;
		}

		namespaces = new Namespaces( version );
		// The Schema objects themselves are not kept; each is built against the shared namespaces
		// created just above.
		while( schemas != null && schemas.hasMoreElements() )
		{
			new Schema( namespaces, schemas.next() );
		}

		Elements elements = root.getElements( "message" );
		while( elements.hasMoreElements() )
		{
			add( new Message( this, elements.next() ) );
		}

		elements = root.getElements( "portType" );
		while( elements.hasMoreElements() )
		{
			add( new PortType( this, targetNamespace, elements.next() ) );
		}

		elements = root.getElements( "binding" );
		while( elements.hasMoreElements() )
		{
			// Each binding goes to the first registered factory that recognizes it, else to the
			// default factory.
			add( newBinding( elements.next() ) );
		}

		elements = root.getElements( "service" );
		while( elements.hasMoreElements() )
		{
			// Services have no add overload, so they are registered on namespaces directly.
			namespaces.addItem( new Service( this, targetNamespace, elements.next() ) );
		}
	}


	/**
	 * Generates a WSDL with one service, named name, to which each selected protocol factory adds
	 * its port type, binding and a port per endpoint.
	 */
	public WSDL( String name, String targetNamespace, XURL[] endpoints, String description, Context context, Method[] methods )
	throws WSDLException, SchemaException
	{
		this.name = name;
		this.targetNamespace = targetNamespace;
		// A generated WSDL always uses the default schema version.
		namespaces = new Namespaces( DEFAULT_VERSION );

		Service service = new Service( this, targetNamespace, description );
		// The service is registered before any factory runs, and each factory receives it to add
		// its ports to.
		namespaces.addItem( service );

		// Explicit protocols replace the registration order, and an unknown name throws
		// WSDLException as soon as it is reached.
		String[] names = protocols != null ? protocols : factoryNames;
		for( int i = 0; i < names.length; i++ )
		{
			IWSDLFactory factory = (IWSDLFactory)factories.get( names[ i ] );
			if ( factory == null )
				throw new WSDLException( "no WSDL factory for protocol " + names[ i ] );

			factory.addPorts( this, service, name, methods, endpoints, context );
		}
	}


	/**
	 * Generates the WSDL of the methods of serviceClass that implement the interfaces, or of all
	 * the interfaces' methods when serviceClass is null. Without interfaces, the methods of
	 * serviceClass that Object does not implement are used.
	 */
	public WSDL( String name, String targetNamespace, XURL[] endpoints, String description, Context context, Class serviceClass, Class[] interfaces )
	throws WSDLException, SchemaException
	{
		// The method list comes from the static getMethods because nothing may run on this before
		// the delegated constructor call.
		this( name, targetNamespace, endpoints, description, context, getMethods( serviceClass, interfaces ) );
	}


	public String getName()
	{
		return name;
	}


	public String getTargetNamespace()
	{
		return targetNamespace;
	}


	public Namespaces getNamespaces()
	{
		return namespaces;
	}


	/**
	 * A parsed WSDL returns the document it was read from; a generated one is written on the
	 * first call.
	 */
	public synchronized Document getDocument()
	throws SchemaException
	{
		// Synchronized so that concurrent first calls build the document only once; a parsed WSDL
		// never enters this branch because its document was set on construction.
		if ( document == null )
			document = newDocument();

		return document;
	}


	public Type getType( String qname )
	throws SchemaException
	{
		return namespaces.getTypeWithQName( qname );
	}


	public SchemaElement getElement( String qname )
	throws SchemaException
	{
		return (SchemaElement)namespaces.getItem( qname, SchemaElement.class );
	}


	public Message getMessage( String qname )
	throws SchemaException
	{
		return (Message)namespaces.getItem( qname, Message.class );
	}


	public PortType getPortType( String qname )
	throws SchemaException
	{
		return (PortType)namespaces.getItem( qname, PortType.class );
	}


	public Binding getBinding( String qname )
	throws SchemaException
	{
		return (Binding)namespaces.getItem( qname, Binding.class );
	}


	/**
	 * Returns the bindings that are instances of bindingClass, in the order added.
	 */
	public Binding[] getBindings( Class bindingClass )
	{
		Vector bindings = new Vector();
		for( Enumeration items = namespaces.getItems( bindingClass ); items.hasMoreElements(); )
		{
			bindings.addElement( items.nextElement() );
		}

		Binding[] result = new Binding[ bindings.size() ];
		bindings.copyInto( result );

		return result;
	}


	public Enumeration getServices()
	{
		return namespaces.getItems( Service.class );
	}


	/**
	 * The first protocol factory that recognizes the element makes the port, else a plain Port.
	 */
	public Port newPort( Service service, Element element )
	throws SchemaException, WSDLException
	{
		// Factories are tried in registration order; protocols chosen by setProtocols play no part
		// here.
		String[] names = factoryNames;
		for( int i = 0; i < names.length; i++ )
		{
			Port port = ((IWSDLFactory)factories.get( names[ i ] )).newPort( service, element );
			if ( port != null )
				return port;
		}

		return defaultFactory.newPort( service, element );
	}


	public void add( PortType portType )
	{
		namespaces.addItem( portType );
	}


	public void add( Binding binding )
	{
		namespaces.addItem( binding );
	}


	void add( Message message )
	{
		namespaces.addItem( message );
	}


	/**
	 * The endpoints of all ports of all services; ports without an endpoint are skipped.
	 */
	public XURL[] getEndpoints()
	{
		// Grows by one entry per endpoint found, and stays empty when there are no services or no
		// port has an endpoint.
		XURL[] endpoints = new XURL[ 0 ];
		for( Enumeration services = getServices(); services.hasMoreElements(); )
		{
			Port[] ports = ((Service)services.nextElement()).getPorts();
			for( int i = 0; i < ports.length; i++ )
			{
				if ( ports[ i ].getEndpoint() != null )
					endpoints = (XURL[])ArrayUtil.addElement( endpoints, ports[ i ].getEndpoint() );
			}
		}

		return endpoints;
	}


	public Operations getOperationsForBindingClass( Class bindingClass )
	{
		// A new Operations is built on every call, holding the operations of all bindings of the
		// class, grouped by name.
		Operations operations = new Operations( this );
		Binding[] bindings = getBindings( bindingClass );
		for( int i = 0; i < bindings.length; i++ )
		{
			operations.addOperations( bindings[ i ].getOperations() );
		}

		return operations;
	}


	/**
	 * The types the bindings of bindingClass use, with their dependencies, each once.
	 */
	public Enumeration getTypesForBindings( Class bindingClass )
	throws SchemaException
	{
		Hashtable types = new Hashtable();
		Binding[] bindings = getBindings( bindingClass );
		for( int i = 0; i < bindings.length; i++ )
		{
			for( Enumeration e = bindings[ i ].getTypes(); e.hasMoreElements(); )
			{
				Object type = e.nextElement();
				// Using the type as both key and value drops duplicates across bindings; the
				// enumeration then follows hash order, not the order found.
				types.put( type, type );
			}
		}

		return types.elements();
	}


	private Binding newBinding( Element element )
	throws SchemaException, WSDLException
	{
		String[] names = factoryNames;
		for( int i = 0; i < names.length; i++ )
		{
			Binding binding = ((IWSDLFactory)factories.get( names[ i ] )).newBinding( this, targetNamespace, element );
			if ( binding != null )
				return binding;
		}

		return defaultFactory.newBinding( this, targetNamespace, element );
	}


	/**
	 * Writes the definitions with the tns, xsd, soap, http and mime prefixes bound on the root.
	 * The types section holds the named, non-standard types of the port types and the elements
	 * of the message parts; it is left out when there are none.
	 */
	private Document newDocument()
	throws SchemaException
	{
		Document result = new Document();
		result.addChild( new XMLDecl( Document.DECLARATION ) );
		Element root = result.newRoot();
		// The WSDL namespace is the default one, so the unprefixed definitions and section
		// elements belong to it.
		root.setNamespace( "", WSDL_NAMESPACE );
		root.setNamespace( "tns", targetNamespace );
		// The xsd prefix follows the schema version held by namespaces.
		root.setNamespace( "xsd", namespaces.getVersion() );
		root.setNamespace( "soap", SOAP_NAMESPACE );
		root.setNamespace( "http", HTTP_NAMESPACE );
		root.setNamespace( "mime", MIME_NAMESPACE );
		root.setName( "definitions" );
		if ( name != null )
			root.setAttribute( "name", name );

		root.setAttribute( TARGET_NAMESPACE, targetNamespace );

		Vector types = new Vector();
		for( Enumeration portTypes = namespaces.getItems( PortType.class ); portTypes.hasMoreElements(); )
		{
			for( Enumeration e = ((PortType)portTypes.nextElement()).getTypes(); e.hasMoreElements(); )
			{
				Type type = (Type)e.nextElement();
				// Standard, inhibited and unnamed types are left out, and a type shared by several
				// port types is kept once, in the order first met.
				if ( !type.isStandard() && !type.getInhibit() && type.getName() != null && !types.contains( type ) )
					types.addElement( type );
			}
		}

		Vector elements = new Vector();
		for( Enumeration messages = namespaces.getItems( Message.class ); messages.hasMoreElements(); )
		{
			Part[] parts = ((Message)messages.nextElement()).getParts();
			for( int i = 0; i < parts.length; i++ )
			{
				// Elements of message parts are gathered once each in the same way, and parts
				// without a schema element are skipped.
				if ( parts[ i ].getSchemaElement() != null && !elements.contains( parts[ i ].getSchemaElement() ) )
					elements.addElement( parts[ i ].getSchemaElement() );
			}
		}

		if ( types.size() > 0 || elements.size() > 0 )
		{
			Element typesElement = root.addElement( "types" );
			for( int i = 0; i < types.size(); i++ )
			{
				((Type)types.elementAt( i )).appendSchema( typesElement, false );
			}

			for( int i = 0; i < elements.size(); i++ )
			{
				((SchemaElement)elements.elementAt( i )).appendSchema( typesElement, false );
			}
		}

		// Sections are written in the same order the parsing constructor reads them: messages,
		// port types, bindings, then services.
		writeItems( root, Message.class );
		writeItems( root, PortType.class );
		writeItems( root, Binding.class );
		writeItems( root, Service.class );

		return result;
	}


	private void writeItems( Element root, Class itemClass )
	{
		for( Enumeration items = namespaces.getItems( itemClass ); items.hasMoreElements(); )
		{
			// Every item that is not a message, port type or binding is cast to Service, which
			// holds because only those four classes are passed in.
			IQNamed item = (IQNamed)items.nextElement();
			if ( item instanceof Message )
				((Message)item).writeWSDL( root );
			else if ( item instanceof PortType )
				((PortType)item).writeWSDL( root );
			else if ( item instanceof Binding )
				((Binding)item).writeWSDL( root );
			else
				((Service)item).writeWSDL( root );
		}
	}


	/**
	 * Reads http and https paths with an HTTP GET, anything else as a local file.
	 */
	private static byte[] read( String path, Context context )
	throws IOException
	{
		if ( path.startsWith( "http:" ) || path.startsWith( "https:" ) )
		{
			try
			{
				return HTTPMessage.get( path, context );
			}
			catch ( IOException e )
			{
				String message = "unable to read WSDL file " + path + ". " + e.getMessage();
				// regionMatches ignores case here, so a path ending in .WSDL counts as having the
				// extension. A path shorter than five characters gives a negative offset, does not
				// match, and gets the hint.
				if ( !path.regionMatches( true, path.length() - 5, ".wsdl", 0, 5 ) )
					message += ". check if the WSDL file has .wsdl extension";

				// Only the message of the failure is carried over into the new IOException.
				throw new IOException( message );
			}
		}

		InputStream input = new FileInputStream( path );
		try
		{
			return Streams.readFully( input );
		}
		finally
		{
			input.close();
		}
	}


	private static Method[] getMethods( Class serviceClass, Class[] interfaces )
	{
		// With no interfaces, every public method of serviceClass except those Object also
		// implements is used, so serviceClass must then be non-null.
		if ( interfaces.length == 0 )
			return Reflect.getMethodsNotImplementedBy( serviceClass.getMethods(), new Class[]{ Object.class } );

		// With both a class and interfaces, only its public methods that implement one of the
		// interfaces are kept.
		if ( serviceClass != null )
			return Reflect.getMethodsImplementedBy( serviceClass.getMethods(), interfaces );

		Vector methods = new Vector();
		for( int i = 0; i < interfaces.length; i++ )
		{
			Method[] declared = interfaces[ i ].getMethods();
			for( int j = 0; j < declared.length; j++ )
			{
				// Without a class, the interfaces' public methods are merged. Method.equals
				// compares the declaring class, name and parameter types, so a method that two
				// interfaces inherit from a shared superinterface is listed once.
				if ( !methods.contains( declared[ j ] ) )
					methods.addElement( declared[ j ] );
			}
		}

		Method[] result = new Method[ methods.size() ];
		methods.copyInto( result );

		return result;
	}
}
