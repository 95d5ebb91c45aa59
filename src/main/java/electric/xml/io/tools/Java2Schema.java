/*
 * Command-line tool that turns Java classes into XML Schema files and a mapping file. Options and
 * class names are parsed into static fields, and mappings are loaded. Each class is then resolved
 * to a Type through a fresh Namespaces, and the types they depend on are gathered into one table.
 * writeSchemas saves one .xsd per complex type in that table. writeMappings saves a single .map
 * document for the non-standard named types. The static fields are never cleared, so a second call
 * in the same JVM keeps the earlier class names and paths.
 */
package electric.xml.io.tools;

import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.Jar;
import electric.util.io.Streams;
import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XMLDecl;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Java2Schema implements ISchemaConstants, ILoaderConstants
{
  private static Vector classNames = new Vector();
  private static String dir = "";
  private static String outputPath = "";
  private static boolean readMapFiles = false;

  public static void main( String[] args )
  {
    try
    {
      if ( args.length == 0 )
      {
        printUsage();
      }
      else java2schema( args );
    }
    catch ( Throwable e )
    {
      // Any failure, including a bad option, prints the stack trace and the usage text and ends
      // the JVM with status -1.
      e.printStackTrace();
      printUsage();
      System.exit(-1);
    }
  }

  private static void printUsage()
  {
    System.out.println("usage: java2schema <arguments>");
    System.out.println();
    System.out.println("where valid arguments are:");
    System.out.println("  classname                     name of java class");
    System.out.println("  -d directory                  output directory");
    System.out.println("  -i path                       input path for map files");
    System.out.println("  -o directory/jar              output location for map files");
    System.out.println("  -x command-file               command file to execute");
  }

  private static void java2schema( String[] args )
    throws Throwable
  {
    Mappings.clear();

    for( int i = 0; i < args.length; i++ )
    {
      if ( args[i].startsWith("-") )
      {
        //is argument
        if ( args[i].length() == 1 )
          throw new IllegalArgumentException( "a plain - is not a valid argument" );
        // Only the second character picks the option, so -output is read as -o and -dir as -d.
        switch( args[i].charAt(1) )
        {
          case 'd':
            // The pre-increment uses up the next argument as this option's value, so it is not
            // also taken as a class name.
            dir = Strings.getString("d",args,++i);
            // A directory given as out becomes out plus File.separator, while out/ or out\ is kept
            // as it is.
            if ( !dir.endsWith("/") && !dir.endsWith("\\") )
              dir += File.separator;
            break;

          case 'i':
            Mappings.readMappings( Strings.getString("i",args, ++i) );
            // Recorded so that the default mappings are not also read after the loop.
            readMapFiles = true;
            break;

          case 'o':
            outputPath = Strings.getString("o",args, ++i);
            break;

          case 'x':
            Commands.execute( Strings.getString("x",args, ++i) );
            break;

          default:
            throw new IllegalArgumentException( "illegal argument " + args[i].charAt(1) );
        }
      }
      else
      {
        classNames.addElement( args[i] );
      }
    }

    if ( !readMapFiles )
      Mappings.readMappings();

    // At least one class name is required; the first one also names the .map file.
    if ( classNames.isEmpty() )
      throw new IllegalArgumentException("missing class names");

    // load each java class and collect the types it depends on
    Namespaces namespaces = new Namespaces( "http://www.w3.org/2001/XMLSchema" );
    Hashtable dependencies = new Hashtable();
    Enumeration names = classNames.elements();

    while ( names.hasMoreElements() )
    {
      String name = (String)names.nextElement();
      Class javaClass = ClassLoaders.loadClass( name );
      Type type = namespaces.getTypeForJavaClass( javaClass );
      // Dependencies from every class go into one table, and both writers walk that table once
      // loading is done.
      type.addAllDependencies( dependencies );
    }

    // write out schemas and mappings
    writeSchemas( dependencies );
    writeMappings( dependencies );
  }

  private static void writeSchemas( Hashtable dependencies )
    throws SchemaException, IOException, ClassNotFoundException
  {
    Enumeration types = dependencies.elements();

    while ( types.hasMoreElements() )
    {
      Type type = (Type)types.nextElement();

      // Only complex types get a .xsd file of their own.
      if ( type instanceof ComplexType )
      {
        Document document = new Document();
        document.addChild( new XMLDecl(Document.DECLARATION) );
        document.addChild( new Comment("generated by EXML+/java2schema on " + new Date()) );

        Element schema = document.newRoot();
        // The default namespace comes from the version of the Namespaces that the type belongs to.
        schema.setNamespace( "", type.getNamespaces().getVersion() );
        schema.setAttribute( "targetNamespace", type.getNamespace() );
        schema.setName("schema");
        type.appendSchema( schema, false );

        String javaName = type.getJavaClassWithCheck().getName();
        String simpleClassName = Strings.getLocalJavaName(javaName);

        // Each file is named after the class's local name and prefixed by dir, which stays empty
        // unless -d was given.
        Streams.saveFile( dir, simpleClassName, document.toString(), ".xsd" );
      }
    }
  }

  private static void writeMappings( Hashtable dependencies )
    throws IOException
  {
    Document document = new Document();
    document.addChild( new XMLDecl(Document.DECLARATION) );
    document.addChild( new Comment("generated by EXML+/java2schema on " + new Date()) );

    Element mappings = document.newRoot();
    mappings.setNamespace( "map", "http://www.themindelectric.com/schema/" );
    mappings.setName("map","mappings");

    Enumeration types = dependencies.elements();
    while ( types.hasMoreElements() )
    {
      Type type = (Type)types.nextElement();

      // Standard, inhibited and unnamed types are left out of the mapping file.
      if ( !type.isStandard() && !type.getInhibit() && type.getName() != null )
      {
        type.appendSchema( mappings, true );
      }
    }
    
    String simpleClassName = Strings.getLocalJavaName((String)classNames.elementAt(0));
    String mapping = document.toString();

    // An output path ending in .jar stores the mapping as an entry named after the first class;
    // any other path is treated as a directory.
    if ( outputPath.endsWith(".jar") )
    {
      Jar.saveFile( outputPath, simpleClassName + ".map", mapping );
    }
    else
    {
      // An empty path gets no separator, so the file name is used on its own.
      if ( outputPath.length() > 0 && !outputPath.endsWith(FILE_SEPARATOR) )
        outputPath += FILE_SEPARATOR;
  
      Streams.saveFile( outputPath, simpleClassName, mapping, ".map" );
    }
  }
}
