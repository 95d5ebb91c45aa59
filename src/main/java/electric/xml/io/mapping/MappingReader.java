/*
 * Reads XML map documents and registers their package, class and schema mappings through the
 * Mappings class. A path list is split into paths. Each path goes to the JAR, directory or
 * single-file loader, and each document returned is walked child by child. Root children are
 * handled in document order, and names other than package, default-package, class and schema are
 * ignored.
 */
package electric.xml.io.mapping;

import electric.util.Strings;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.io.Mappings;
import electric.xml.io.complex.ComplexType;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public final class MappingReader implements ILoaderConstants
{
  private DirectoryLoader directoryLoader;
  private JARLoader       jarLoader;
  private FileLoader      fileLoader;

  public MappingReader()
  {
    this.directoryLoader = new DirectoryLoader();
    this.jarLoader = new JARLoader();
    this.fileLoader = new FileLoader();
  }

 /**
  * Adds mappings from each path in the given ';'-separated list.
  */
  public void readMappings( String path )
    throws IOException, ParseException
  {
    // Paths are split on ';' and StringTokenizer skips empty tokens, so "a;;b" reads only a and b.
    StringTokenizer tokens = new StringTokenizer( path, ";" );
    while ( tokens.hasMoreTokens() )
    {
      // A SecurityException on one path is ignored so the remaining paths are still read; an
      // IOException or ParseException stops the loop and propagates.
      try
      {
        read( tokens.nextToken() );
      }
      catch ( SecurityException caught )
      {
      }
    }
  }

 /**
  * Adds mappings from the given path. The path may name a JAR or Zip
  * file, a directory that will be searched for .map files, or a
  * single map file.
  */
  public void read( String path )
    throws SecurityException, ParseException, IOException
  {
    if ( Log.isLogging( MAPPING_EVENT ) )
      Log.log( MAPPING_EVENT, "read mappings from path "+path );

    Document[] documents = null;

    // The extension check ignores case, so "LIB.ZIP" goes to the JAR loader, which returns no
    // documents if the archive cannot be opened.
    if ( path.toLowerCase().endsWith( ".jar" ) || path.toLowerCase().endsWith( ".zip" ) )
    {
      documents = jarLoader.loadMappings( path );
    }
    else
    if ( new File( path ).isDirectory() )
    {
      documents = directoryLoader.loadMappings( path );
    }
    else
    {
      // Anything else, including a path that does not exist, goes to the single-file loader.
      documents = fileLoader.loadMappings( path );
    }

    // Each of the three loaders returns an array, possibly empty, so no null check is needed.
    for ( int i=0; i < documents.length; i++ )
      readMapping( documents[i] );
  }

 /**
  * Adds mappings from the given map document.
  */
  public void readMapping( Document document )
  {
    Elements elements = document.getRoot().getElements();

    while ( elements.hasMoreElements() )
    {
      Element element = elements.next();

      if ( element.getName().equals( "package" ) )
        readPackageMapping( element );

      else
      if ( element.getName().equals( "default-package" ) )
        readDefaultPackageMapping( element );

      else
      if ( element.getName().equals( "class" ) )
        readClassMapping( element );

      else
      if ( element.getName().equals( "schema" ) )
        readSchemaMappings( element );
    }
  }

  private void readPackageMapping( Element element )
  {
    Mappings.mapPackage( element.getAttributeValue( "java" ),
                         element.getAttributeValue( "namespace" ) );
  }

  private void readDefaultPackageMapping( Element element )
  {
    Mappings.setDefaultPackage( element.getAttributeValue( "java" ) );
  }

  private void readClassMapping( Element element )
  {
    //read the java attribute...
    String java = element.getAttributeValue( "java" );

    //read the name... defaults to the classname...
    String name = element.getAttributeValue( "name" );
    // A missing name falls back to Strings.getLocalJavaName of the java attribute.
    if ( name == null )
      name = Strings.getLocalJavaName( java );

    //read the namespace... defaults to the default namespace of the classes package
    String namespace = element.getAttributeValue( "namespace" );
    // The fallback is looked up from the class's package at the moment this element is read, so it
    // reflects only what is registered by then.
    if ( namespace == null )
      namespace = Mappings.getNamespace( Strings.getJavaPackage( java ) );

    //read the type... defaults to complex type...
    String type = element.getAttributeValue( "type" );
    // A missing type defaults to the fully qualified ComplexType class name, passed as a string.
    if ( type == null )
      type = ComplexType.class.getName();

    Mappings.mapClass( java, namespace, name, type );
  }

  /**
   * Synchronized on the MappingReader class, so two schema elements are never registered at once;
   * complex types are mapped before simple types.
   */
  private synchronized static void readSchemaMappings( Element schema )
  {
    // A schema with no targetNamespace passes null as the namespace for all its types.
    String namespace = schema.getAttributeValue( "targetNamespace" );
    readComplexMappings( namespace, schema );
    readSimpleMappings( namespace, schema );
  }

  private static void readComplexMappings( String namespace, Element schema )
  {
    Elements elements = schema.getElements( "complexType" );

    while ( elements.hasMoreElements() )
    {
      Element element = elements.next();
      String  name    = element.getAttributeValue( "name" );
      // Each complexType is registered with its class attribute, the schema's namespace, its name
      // and the element itself as the definition.
      Mappings.mapClass( element.getAttributeValue( "class" ), namespace, name, element );
    }
  }

  private static void readSimpleMappings( String namespace, Element schema )
  {
    Elements elements = schema.getElements( "simpleType" );

    while ( elements.hasMoreElements() )
    {
      Element element = elements.next();
      String  name      = element.getAttributeValue( "name" );
      // Simple types are registered the same way, with the simpleType element as the definition.
      Mappings.mapClass( element.getAttributeValue( "class" ), namespace, name, element );
    }
  }
}
