/*
 * Command-line tool that reads a schema and generates Java classes plus a mapping file for its
 * types. schema2java first scans the arguments into shared static fields and the global Mappings,
 * then loadSchema parses the schema and loadResource records the base name in `name`. Every named
 * type that is neither standard nor inhibited gets its mapping appended under a map:mappings root,
 * and each non-array one also gets a .java file. The mapping is saved last and is named from
 * `name`, so the schema must be loaded before the save. The static fields are never reset, so a
 * second call in the same JVM starts from the earlier values.
 */
package electric.xml.io.tools;

import electric.util.Strings;
import electric.util.XURL;
import electric.util.command.Commands;
import electric.util.io.Jar;
import electric.util.io.Streams;
import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.XMLDecl;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.Schema;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;

/**
 * Generates java data structures and a mapping file from a schema.
 */
public class Schema2Java implements ISchemaConstants, ILoaderConstants {

    /**
     * Schema path or URL: each argument without a leading dash overwrites it, so the last one
     * wins.
     */
    private static String url = null;
    /**
     * Prefix for generated .java files; the -d handling keeps a trailing separator, so "out"
     * becomes "out/" on Unix.
     */
    private static String dir = "";
    /**
     * Set once any -i file is read, which turns off loading of the default mappings.
     */
    private static boolean readMapFiles = false;
    /**
     * Where the .map file goes: a path ending in ".jar" means a jar entry, otherwise a directory
     * prefix, which stays empty by default.
     */
    private static String outputPath = "";
    /**
     * Base name of the last resource loaded by loadResource, reused as the mapping file name.
     */
    private static String name = null;
    private static boolean verbose = false;

    /**
     * With no arguments only the usage is printed; any Throwable prints its trace and the usage,
     * then exits with status -1.
     */
    public static void main(String[] args) {
        try {
            if (args.length == 0) {
                printUsage();
            } else {
                schema2java(args);
            }
        } catch (Throwable exception) {
            exception.printStackTrace();
            printUsage();
            System.exit(-1);
        }
    }

    private static void printUsage() {
        System.out.println("usage: schema2java <arguments>");
        System.out.println();
        System.out.println("where valid arguments are:");
        System.out.println("  path                          path of schema");
        System.out.println("  -d directory                  output directory for java");
        System.out.println("  -i path                       input path for map files");
        System.out.println("  -o directory/jar              output location for map files");
        System.out.println("  -p package                    set default package");
        System.out.println("  -v                            verbose");
        System.out.println("  -x command-file               command file to execute");
    }

    /**
     * Options act as soon as they are scanned, so -i, -p and -x run in the order given; each
     * valued option uses ++i to consume the following argument as its value.
     */
    private static void schema2java(String[] arguments) throws Throwable {
        //
        // parse the arguments
        //
        Mappings.clear();

        for (int i = 0; i < arguments.length; i++) {
            String arg = arguments[i];

            if (arg.startsWith("-") == false) {
                url = arguments[i];
            } else if (arg.length() == 1) {
                throw new IllegalArgumentException("a plain - is not a valid argument");
            } else {
                // Only the second character is checked, so "-dir" is handled the same as "-d".
                switch (arg.charAt(1)) {
                case 'd':
                    dir = Strings.getString("d", arguments, ++i);

                    if (dir.endsWith("/") == false && dir.endsWith("\\") == false) {
                        dir = dir + File.separator;
                    }
                    break;
                case 'i':
                    Mappings.readMappings(Strings.getString("i", arguments, ++i));
                    readMapFiles = true;
                    break;

                case 'o':
                    outputPath = Strings.getString("o", arguments, ++i);
                    break;
                case 'p':
                    Mappings.setDefaultPackage(Strings.getString("p", arguments, ++i));
                    break;
                case 'v':
                    verbose = true;
                    break;
                case 'x':
                    Commands.execute(Strings.getString("x", arguments, ++i));
                    break;

                default:
                    throw new IllegalArgumentException("illegal argument " + arguments[i].charAt(1));
                }
            }
        }

        // The schema location is the one required argument; options alone are rejected here.
        if (url == null) {
            throw new IllegalArgumentException("missing URL");
        }

        //
        // if no explicit mappings have been specified load default
        //
        if (readMapFiles == false) {
            // The default mappings are loaded only when no -i file supplied explicit ones.
            Mappings.readMappings();
        }

        //
        // run tool
        //
        Schema schema = loadSchema(url);

        Document document = new Document();
        document.addChild(new XMLDecl(Document.DECLARATION));
        document.addChild(new Comment("generated by EXML+/schema2java on " + new Date()));

        Element root = document.newRoot();
        root.setNamespace("map", "http://www.themindelectric.com/schema/");
        root.setName("map", "mappings");

        // Each Type registered in the schema's namespaces is visited, and the filters below decide
        // what gets written.
        Enumeration elements = schema.getNamespaces().getItems(Type.class);

        while (elements.hasMoreElements()) {
            Type type = (Type) elements.nextElement();

            //
            // ignore standard names
            //
            if (type.isStandard()) {
                continue;
            }

            //
            // ignore inhibited types
            //
            if (type.getInhibit()) {
                continue;
            }

            //
            // ignore anonymous types
            //
            if (type.getName() == null) {
                continue;
            }

            // Array types get a mapping entry but no Java class.
            if (type instanceof ArrayType) {
                //
                // no need to write out array type
                //
                type.appendSchema(root, true);
            } else {
                writeDataStructure(type);
                type.appendSchema(root, true);
            }
        }

        //
        // write out mapping file
        //
        if (root.hasChildren()) {
            // Nothing is saved when every type was filtered out and the root has no children.
            String mapping = document.toString();

            // In the jar case the entry is named from the schema, so "order.xsd" with "-o out.jar"
            // is saved as entry "order.map".
            if (outputPath.endsWith(".jar")) {
                Jar.saveFile(outputPath, name + ".map", mapping);
            } else {
                // A separator is added only to a non-empty path, so the default empty path is left
                // as it is.
                if (outputPath.length() > 0 && outputPath.endsWith(FILE_SEPARATOR) == false) {
                    outputPath += FILE_SEPARATOR;
                }

                Streams.saveFile(outputPath, name, document.toString(), ".map");
            }
        }
    }

    /**
     * Builds the class source in memory under a dated header comment, then saves it to dir under
     * the local part of the type's Java name.
     */
    private static void writeDataStructure(Type type) throws IOException {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);

        writer.println("// generated by EXML+/schema2java on " + new Date());
        type.writeJava(writer);

        String className = type.getJavaName();
        className = Strings.getLocalJavaName(className);

        Streams.saveFile(dir, className, stringWriter.toString(), ".java");
    }

    /**
     * Load a schema from a URL or a file path.
     */
    public static Schema loadSchema(String url) throws ParseException, IOException {
        byte[] bytes = loadResource(url);
        Document document = new Document(bytes);

        // In verbose mode the parsed schema document is echoed before it is processed.
        if (verbose) {
            System.out.println(document);
        }

        String namespace = document.getRoot().getNamespace();
        Namespaces namespaces = new Namespaces(namespace);

        return new Schema(namespaces, document.getRoot());
    }

    /**
     * Load a resource from a URL; a path without a protocol is treated as a file.
     * Also records the base name of the resource.
     */
    public static byte[] loadResource(String url) throws IOException {

        // A path with no protocol becomes a file URL, e.g. "/s/order.xsd" becomes
        // "file:/s/order.xsd".
        if (XURL.hasProtocol(url) == false) {
            //
            // assume file on disk
            //
            url = new File(url).toURI().toString();
        }

        // A malformed protocol string makes this throw MalformedURLException, which is an
        // IOException.
        URL resourceUrl = new URL(url);

        //
        // transform name
        //
        name = Strings.tail(resourceUrl.getFile(), '/');
        name = Strings.head(name, '.');

        // Opens the stream and reads the whole resource into memory.
        return Streams.readFully(resourceUrl.openStream());
    }
}
