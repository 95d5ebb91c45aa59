/*
 * Reads a WSDL document, from the command line through main or directly through the public
 * wsdl2java overload, and writes Java source from it. It writes one interface per SOAP binding, a
 * helper class that binds to the service, Out/InOut holder classes, a class per named schema type
 * and an XML map file. The public wsdl2java clears and configures the static Mappings state before
 * loading the WSDL, so every later Java-name lookup in the run sees that call's mapping file,
 * default package and namespace prefix. Interfaces and helpers are written binding by binding,
 * then holders, then data classes and the map file. Each source is built in a StringWriter and
 * saved with Streams.saveFile. An optional IFileListener hears about interface, helper and data
 * class files, but not holders or the map file.
 */
package electric.wsdl.tools;

import electric.net.soap.SOAPBinding;
import electric.net.soap.SOAPOperation;
import electric.platform.Platform;
import electric.registry.RegistryException;
import electric.security.Login;
import electric.util.Context;
import electric.util.Strings;
import electric.util.command.Commands;
import electric.util.holder.tools.Holder;
import electric.util.io.Jar;
import electric.util.io.Streams;
import electric.wsdl.Binding;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.XMLDecl;
import electric.xml.io.Mappings;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.rpc.Out;
import electric.xml.rpc.Parameter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class WSDL2Java implements ISchemaConstants, ILoaderConstants
{
  /**
   * Prepended to each generated interface name unless that name already starts with it, so a port
   * type "Stock" becomes "IStock" while "IStock" is left unchanged; the -y option replaces it.
   */
  private static final String DEFAULT_INTERFACE_PREFIX = "I";
  /**
   * Every string ends with "", so with this suffix the endsWith test in wsdl2java always passes
   * and nothing is appended.
   */
  private static final String DEFAULT_INTERFACE_SUFFIX = "";
  private static final String PATH_SEPARATOR = Context.getSystemProperty( "path.separator" );

  static
  {
    // Runs once, when the class is first loaded, so the platform is started before main or any
    // public generator method executes.
    Platform.startup();
  }
  
  /**
   * 
   * @param args
   */
  public static void main( String[] args )
  {
    try
    {
      // With no arguments only the usage text is printed and the process ends normally.
      if ( args.length == 0 )
        printUsage();
      else
        wsdl2java( args );
    }
    catch ( Throwable t )
    {
      // Any failure, including a rejected option, prints the stack trace and the usage text, then
      // ends the process with status -1.
      t.printStackTrace();
      printUsage();
      System.exit(-1);
    }
  }

  private static void printUsage()
  { 
    System.out.println( "usage: wsdl2java <arguments>" );
    System.out.println();
    System.out.println( "where valid arguments are:" );
    System.out.println( "  path                          path of WSDL" );
    System.out.println( "  -c                            checked exceptions" );
    System.out.println( "  -d directory                  output directory for Java files" );
    System.out.println( "  -i path                       input path for map files" );
    System.out.println( "  -j prefix                     namespace prefix" );
    System.out.println( "  -l realm user password        login credentials" );
    System.out.println( "  -o directory/jar              output location for map files" );
    System.out.println( "  -p package                    set default package" );
    System.out.println( "  -v                            verbose" );
    System.out.println( "  -x command-file               command file to execute" ); 
    System.out.println( "  -y prefix                     interface prefix" );
  }


  
  /**
   * 
   * @param args
   */
  private static void wsdl2java( String[] args )
    throws Throwable
  {
    String wsdl = null;
    String output = "";
    String pkg = null;
    String maps = null;
    String mapout = null;
    String namespacePrefix = null;
    boolean checked = false;
    boolean verbose = false;
    String prefix = DEFAULT_INTERFACE_PREFIX;
    
    // A token without a leading dash is taken as the WSDL location; if several appear, the last
    // one wins. Options that take values advance i themselves, so their values are never read as
    // separate tokens.
    for ( int i=0; i<args.length; i++ )
    {
      if ( !args[ i ].startsWith( "-" ) )
      {
        wsdl = args[ i ];
        continue;
      }
      
      // A lone "-" is rejected here because charAt(1) below would otherwise fail.
      if ( args[i].length() == 1 )
        throw new IllegalArgumentException( "a plain - is not a valid argument" );
      
      // Only the second character is examined, so "-verbose" behaves exactly like "-v".
      switch ( args[i].charAt( 1 ) )
      {
        case 'c':
          checked = true;
          break;
          
        case 'v':
          verbose = true;
          break;

        case 'd':
          output = Strings.getString( "d", args, ++i );
          
          // Makes the directory usable as a path prefix, e.g. "-d gen" becomes "gen" plus
          // File.separator; without -d the output stays "".
          if ( !output.endsWith( "/" ) && !output.endsWith( "\\" ) )
            output += File.separator;
          
          break;
          
        case 'p':
          pkg = Strings.getString( "p", args, ++i );
          break;
          
        case 'i':
          maps = Strings.getString( "i", args, ++i );
          break;
          
        case 'o':
          mapout = Strings.getString( "o", args, ++i );
          break;

        case 'j':
	  namespacePrefix = Strings.getString( "j", args, ++i );
	  break;
	  
        case 'l':
          // Consumes three following tokens in the order realm, user, password, and sets the
          // credentials before the WSDL is loaded later in the run.
          String realm = Strings.getString( "l", args, ++i );
          String username = Strings.getString( "l", args, ++i );
          String password = Strings.getString( "l", args, ++i );
          Login.setCredentials( realm, username, password );
          break;

        case 'x':
	  // The command file is executed at once during parsing, before later options are read and
	  // before any generation starts.
	  String command = Strings.getString( "x", args, ++i );
	  Commands.execute( command );
	  break;
	  
        case 'y':
          prefix = Strings.getString( "y", args, ++i );
          break;
	
	default:
	  throw new IllegalArgumentException( "illegal argument " + args[i].charAt( 1 ) );
      }
      
    }
    
    // The suffix is always the empty default and no listener is given when run from the command
    // line.
    wsdl2java( prefix, DEFAULT_INTERFACE_SUFFIX, wsdl, output, mapout, maps, namespacePrefix, pkg, checked, verbose, null );
  }

  /**
   * 
   * @param prefix
   * @param suffix
   * @param url
   * @param outputDirectory
   * @param mapsOutputLocation
   * @param mapsInputLocation
   * @param namespacePrefix
   * @param pack
   * @param checked
   * @param verbose
   * @param listener
   * @throws WSDLException
   * @throws RegistryException
   * @throws ParseException
   * @throws ClassNotFoundException
   * @throws IOException
   */
  public static void wsdl2java( String prefix, String suffix, String url, String outputDirectory, String mapsOutputLocation, String mapsInputLocation, String namespacePrefix, String pack, boolean checked, boolean verbose, IFileListener listener )
    throws WSDLException, RegistryException, ParseException, ClassNotFoundException, IOException
  {
    // Mappings is static and shared, so it is cleared first to keep mappings from an earlier call
    // out of this run; the mapping file is then read before the default package and namespace
    // prefix are applied.
    Mappings.clear();

    prefix = (prefix == null) ? "" : prefix;
    suffix = (suffix == null) ? "" : suffix;

    if ( mapsInputLocation != null )
      Mappings.readMappings( mapsInputLocation );

    if ( pack != null )
      Mappings.setDefaultPackage( pack );

    if ( namespacePrefix != null )
      Mappings.setNamespacePrefix( namespacePrefix );

    // The URL is checked only after Mappings has been reset and configured, so a null URL still
    // leaves that state changed.
    if ( url == null  )
      throw new IllegalArgumentException( "missing URL" );
    
    WSDL wsdl = WSDLLoader.getWSDL( url );

    if ( verbose )
      System.out.println( wsdl.getDocument() );
    
    // Only SOAP bindings are used; when there are none, generation stops with an IOException
    // before any file is written.
    Binding[] bindings = wsdl.getBindings( SOAPBinding.class );

    if ( bindings.length == 0 )
      throw new IOException( "no SOAP bindings found in the WSDL file" );
    
    // The service name names both the helper class and the map file; getServiceName returns a
    // mapped Java name, and only its local part is kept.
    String serviceName =  getServiceName( wsdl );
    serviceName = Strings.getLocalJavaName( serviceName );
    
    // A helper is written only for exactly one SOAP binding plus at least one service element;
    // each binding would otherwise write the same serviceName + "Helper" file.
    boolean needsHelper = (bindings.length == 1) && (wsdl.getServices().hasMoreElements());

    for ( int i=0; i<bindings.length; i++ )
    {
      SOAPBinding binding = (SOAPBinding) bindings[ i ];

      String portType = binding.getPortType().getName();
      portType = Strings.getLocalJavaName( portType );

      // The port type's local name is mapped through Mappings under the WSDL target namespace,
      // then split into the package and the class name used for the interface.
      String javaName = Mappings.getJavaName( wsdl.getTargetNamespace(), portType );
      String javaPackage = Strings.getJavaPackage( javaName );
      String javaClass = Strings.getLocalJavaName( javaName );
      
      if ( !javaClass.startsWith( prefix ) )
        javaClass = prefix + javaClass;

      if ( !javaClass.endsWith( suffix ) )
        javaClass = javaClass + suffix;
      
      writeInterface( outputDirectory, binding, javaPackage, javaClass, checked, listener );

      if ( needsHelper )
        writeHelper( outputDirectory, javaPackage, serviceName, javaClass, url, listener );
    }

    // Holders are collected across all bindings after every interface is written, so a type shared
    // by several bindings gets a single holder pair.
    writeHolders( outputDirectory, bindings );
    writeDataAndMapFile( outputDirectory, mapsOutputLocation, serviceName, wsdl, listener );
  }
  
  /**
   * @param binding
   * @param pkg
   * @param clazz
   * @throws IOException
   */
  private static void writeInterface( String outputDirectory, SOAPBinding binding, String pkg, String clazz, boolean checked, IFileListener listener )
    throws IOException
  {
    StringWriter out = new StringWriter();

    // The whole interface is rendered to memory first and saved as clazz + ".java" in the output
    // directory.
    writeInterface( binding, pkg, clazz, new PrintWriter( out ), checked );
    
    Streams.saveFile( outputDirectory, clazz, out.toString(), ".java" );

    if ( listener != null )
      listener.written( clazz + ".java", outputDirectory );
  }
  
  /**
   * @param binding
   * @param pkg
   * @param clazz
   */
  public static void writeInterface( SOAPBinding binding, String pkg, String clazz, PrintWriter out, boolean checked )
    throws SchemaException
  {
    // The header holds the current date, so regenerated files differ in content even when the WSDL
    // is unchanged.
    out.println( "// generated by GLUE/wsdl2java on " + new Date() );
    binding.writeJava( out, pkg, clazz, checked );
  }

  /**
   * @param bindings
   * @throws IOException
   */
  private static void writeHolders( String outputDirectory, Binding[] bindings )
    throws IOException, SchemaException
  {
    // Gathers the distinct types of Out parameters over every operation of every binding;
    // Vector.contains compares with equals, so a type that repeats is stored only once.
    Vector schemaTypes = new Vector();
    
    for ( int i=0; i<bindings.length; i++ )
    {
      SOAPBinding binding = (SOAPBinding) bindings[i];
      SOAPOperation[] operations = binding.getSOAPOperations();
      
      for ( int j=0; j<operations.length; j++ )
      {
        SOAPOperation operation = operations[ j ];
        
        for ( int k=0; k<operation.parameters.length; k++ )
        {
          Parameter parameter = operation.parameters[ k ];

          if ( parameter instanceof Out )
          {
            if ( !schemaTypes.contains( parameter.getType() ) )
              schemaTypes.addElement( parameter.getType() );
          }
        }
      }
    }
    
    for ( Enumeration e=schemaTypes.elements(); e.hasMoreElements(); )
    {
      Type type = (Type) e.nextElement();
      
      // Only complex types get holder classes; other Out parameter types are skipped.
      if ( type instanceof ComplexType )
        writeHolder( outputDirectory, type.getJavaName() );
    }
  }
  

  /**
   * @param javaType
   * @throws IOException
   */
  private static void writeHolder( String outputDirectory, String javaType )
    throws IOException
  {
    // Writes NameOut.java and NameInOut.java into the output directory, each placed in the package
    // taken from the full Java type name.
    String name = Strings.getLocalJavaName( javaType );

    String out = Holder.getOut( javaType, Strings.getJavaPackage( javaType ), name );
    Streams.saveFile( outputDirectory, name+"Out", out, ".java" );

    String inout = Holder.getInOut( javaType, Strings.getJavaPackage( javaType ), name );
    Streams.saveFile( outputDirectory, name+"InOut", inout, ".java" );
  }
  
  /**
   * @param pkg
   * @param service
   * @param clazz
   * @throws IOException
   */
  private static void writeHelper( String outputDirectory, String pkg, String service, String clazz, String url, IFileListener listener )
    throws IOException
  {
    StringWriter out = new StringWriter();
    
    writeHelper( pkg, service, clazz, url, new PrintWriter( out ) );
    
    Streams.saveFile( outputDirectory, service + "Helper", out.toString(), ".java" );

    if ( listener != null )
      listener.written( service + "Helper.java", outputDirectory );
  }
  
  /**
   * @param pkg
   * @param service
   * @param clazz
   * @param out
   */
  public static void writeHelper( String pkg, String service, String clazz, String url, PrintWriter out )
  {
    out.println( "// generated by GLUE/wsdl2java on " + new Date() );
    
    // Without a package the helper has no package statement and lands in the default package.
    if ( pkg != null )
      out.println( "package " + pkg + ";\n" );
      
    out.println( "import electric.registry.Registry;" );
    out.println( "import electric.registry.RegistryException;" );

    out.println();
    out.println( "public class " + service + "Helper" );
    out.println( "  {" );
    // The generated bind() delegates to bind(String) with the WSDL location used at generation
    // time.
    out.println( "  public static " + clazz + " bind() throws RegistryException" );
    out.println( "    {" );
    // The no-argument bind() is fixed to the WSDL URL that was given at generation time, its
    // backslashes and quotes escaped for the string literal.
    out.println( "    return bind( \"" + Strings.replace( Strings.replace( url, "\\", "\\\\" ), "\"", "\\\"" ) + "\" );" );
    out.println( "    }" );
    out.println();
    out.println( "  public static " + clazz + " bind( String url ) throws RegistryException" );
    out.println( "    {" );
    // The generated bind(String) casts the Registry result to the generated interface type.
    out.println( "    return (" + clazz + ") Registry.bind( url, " + clazz + ".class );" );
    out.println( "    }" );
    out.println( "  }" );
  }

  /**
   * 
   * @param wsdl
   */
  private static void writeDataAndMapFile( String outputDirectory, String mapsOutputLocation, String service, WSDL wsdl, IFileListener listener )
    throws IOException, SchemaException
  {
    // With no types used by the SOAP bindings, neither data classes nor a map file are written.
    Enumeration en = wsdl.getTypesForBindings( SOAPBinding.class );
    
    if ( !en.hasMoreElements() )
      return;

    // Builds the map document: XML declaration, a dated comment, and a root map:mappings element
    // that each type appends its schema to.
    Document document = new Document();
    document.addChild( new XMLDecl( Document.DECLARATION ) );
    document.addChild( new Comment( "generated by GLUE/wsdl2java on " + (new Date()) ) );
    Element mappings = document.newRoot();
    mappings.setNamespace( "map", "http://www.themindelectric.com/schema/" );
    mappings.setName( "map", "mappings" );

    for ( ; en.hasMoreElements(); )
    {
      Type type = (Type) en.nextElement();

      // Standard, inhibited and unnamed types get neither a Java class nor a map entry.
      if ( type.isStandard() || type.getInhibit() || (type.getName() == null) )
        continue;
      
      // Array types get only a schema entry in the map; every other kept type also gets its own
      // Java class.
      if ( type instanceof ArrayType )
      {
        type.appendSchema( mappings, true );
      }
      else
      {
        writeDataStructure( outputDirectory, type, listener );
        type.appendSchema( mappings, true );
      }
    }

    // The map file is written only when at least one type added a child to the root.
    if ( mappings.hasChildren() )
      writeMapFile( mapsOutputLocation, service, document );
  }

  /**
   * 
   * @param type
   * @throws IOException
   */
  private static void writeDataStructure( String outputDirectory, Type type, IFileListener listener )
    throws IOException
  {
    StringWriter out = new StringWriter();    
    PrintWriter pw = new PrintWriter( out );
    pw.println( "// generated by GLUE/wsdl2java on " + (new Date()) );
    type.writeJava( pw );
    
    // The file is named after the type's local Java name, so the package part is not used in the
    // file name.
    String filename = Strings.getLocalJavaName(type.getJavaName());
    
    Streams.saveFile( outputDirectory, filename, out.toString(), ".java" );
    
    if ( listener != null )
      listener.written( filename + ".java", outputDirectory );
  }
  
  /**
   * @param mapsOutputLocation
   * @param service
   * @param doc
   * @throws IOException
   */
  private static void writeMapFile(String mapsOutputLocation, String service, Document doc )
    throws IOException
  {
    // A null location means the current directory as an empty prefix.
    if ( mapsOutputLocation == null )
      mapsOutputLocation = "";

    File file = new File( mapsOutputLocation );
    String data = doc.toString();
    
    // A location ending in ".jar" stores the entry service + ".map" in that archive; otherwise the
    // location is treated as a directory, e.g. "maps" becomes "maps" + FILE_SEPARATOR, and service
    // + ".map" is saved there.
    if ( mapsOutputLocation.endsWith( ".jar" ) )
    {
      Jar.saveFile( mapsOutputLocation, service + ".map", data );
    }
    else
    {
      if ( (mapsOutputLocation.length() > 0) && !mapsOutputLocation.endsWith( FILE_SEPARATOR ) )
        mapsOutputLocation = mapsOutputLocation + FILE_SEPARATOR;
      
      Streams.saveFile( mapsOutputLocation, service, data, ".map" );
    }
  }
  
  /**
   * 
   * @param wsdl
   * @return
   * @throws IOException
   */
  public static String getServiceName( WSDL wsdl )
    throws IOException
  {
    String name;
    Enumeration services = wsdl.getServices();
    
    // The first service element gives the name; without one, the first SOAP binding does, so
    // callers must make sure one exists. wsdl2java checks this before calling.
    if ( services.hasMoreElements() )
    {
      Service service = (Service) services.nextElement();
      name = service.getName();
    }
    else
    {
      Binding[] bindings = wsdl.getBindings( SOAPBinding.class );
      name = bindings[ 0 ].getName();
    }
      
    name = Strings.getLocalJavaName( name );
    // Returns the name as mapped for the target namespace, which may include a package; wsdl2java
    // keeps only its local part.
    return Mappings.getJavaName( wsdl.getTargetNamespace(), name );
  }
}
