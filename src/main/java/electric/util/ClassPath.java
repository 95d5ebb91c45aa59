package electric.util;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Utility for determining filesystem paths used in a class path. ClassPath
* can use the definition of the java.class.path property as well as locate
* jar files in the class path.
*/

public class ClassPath {

    private static final String CLASSPATH = Context.getSystemProperty("java.class.path");

    private static final String FILE_SEPARATOR = Context.getSystemProperty("file.separator");

    private static final String PATH_SEPARATOR = Context.getSystemProperty("path.separator");

    private static final char PACKAGE_SEPARATOR = '.';

    private static final String GLUE_PRO_JAR = "GLUE-PRO.jar";

    private static final String GLUE_JAR = "GLUE.jar";

    private static final String TARGET_CLASS = "electric.util.ClassPath";

    private static final String CLASS_EXTENSION = ".class";

    /**
     * Must stay after CLASSPATH and PATH_SEPARATOR: static fields initialize in textual order, so
     * moved earlier these would still be null when getClassPaths runs.
     */
    private static final String[] classpaths = getClassPaths();

    /**
    * Returns the root directory under which GLUE is installed. Returns null
    * if the GLUE root could not be found.
    */

    public static String getGlueHomePath()
    {
        // use location of GLUE.jar as starting point for finding GLUE root
        String jarPath = getJarPath(GLUE_JAR);
        // GLUE.jar takes precedence over GLUE-PRO.jar, and both over a directory holding the
        // classes.
        if(jarPath != null)
        {
            // The jar's directory is taken to sit one level below the root, e.g. "/opt/glue/lib"
            // gives "/opt/glue".
            String glueHomePath = getParentPath(jarPath);
            if(glueHomePath != null)
                return glueHomePath;
        }
    
        // use location of GLUE-PRO.jar as starting point for finding GLUE root
        jarPath = getJarPath(GLUE_PRO_JAR);
        if(jarPath != null)
        {
            String glueHomePath = getParentPath(jarPath);
            if(glueHomePath != null)
                return glueHomePath;
        }
        
        // use location of class file as starting point for finding GLUE root
        String glueClassPath = getGLUEClassPath();
        if(glueClassPath != null)
        {
            String glueHomePath = getParentPath(glueClassPath);
            if(glueHomePath != null)
                return glueHomePath;
        }

        return null;
    }

    /**
    * Returns the parent path of the given value.
    */

    private static String getParentPath(String value)
    {
        int index = value.lastIndexOf(FILE_SEPARATOR);
        // Requiring index > 0 makes a path whose only separator is the leading one, such as
        // "/lib", yield null instead of an empty string.
        if(index > 0)
             return value.substring(0, index);
                
        return null;
    }

    /**
    * Returns the class path of the root directory from where
    * electric.util.ClassPath was loaded.
    */

    private static String getGLUEClassPath()
    {
        StringBuffer classPathBuffer = new StringBuffer();
            classPathBuffer.append(FILE_SEPARATOR);
            // The dots become the first character of the file separator, giving
            // "/electric/util/ClassPath.class" on Unix.
            classPathBuffer.append(TARGET_CLASS.replace(PACKAGE_SEPARATOR, FILE_SEPARATOR.charAt(0)));
            classPathBuffer.append(CLASS_EXTENSION);

        String glueClassPath = classPathBuffer.toString();

        for(int i = 0; i < classpaths.length; i++)
        {
            // Only directory entries can hold a loose class file, so jar entries are skipped.
            if(new File(classpaths[i]).isDirectory())
            {
                String fileName = classpaths[i] + glueClassPath;
                if(new File(fileName).exists())
                    return classpaths[i];
            }
        }

        return null;
    }

    /**
    * Returns the directory containing the jar file with the given name or null if not found.
    */

    public static String getJarPath(String jarName)
    {
        for(int i = 0; i < classpaths.length; i++)
        {
            // The match ignores case, and the substring drops the name plus one separator
            // character: "/opt/glue/lib/GLUE.jar" gives "/opt/glue/lib", and a bare "GLUE.jar" ".".
            if(classpaths[i].toLowerCase().endsWith(jarName.toLowerCase()))
                return classpaths[i].length() > jarName.length() ? classpaths[i].substring(0, classpaths[i].length() - jarName.length() - 1) : ".";
        }

        return null;
    }

    /**
    * Returns a string array containing the classpaths on disk.
    */

    public static String[] getClassPaths()
    {
        Vector v = new Vector(20);
        // StringTokenizer skips empty tokens, so "a::b" yields two entries.
        StringTokenizer st = new StringTokenizer(CLASSPATH, PATH_SEPARATOR);
         while(st.hasMoreTokens())
            v.addElement(st.nextToken());

        String[] returnval = new String[v.size()];
        v.copyInto(returnval);

        return returnval;
    }
}
