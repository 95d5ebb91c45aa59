package electric.xml.io.accessors;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.PrintWriter;

/**
 * The Accessor class provides a mechanism by which a class may set the value 
 * of a java field or java property. Sub-classes must implement the abstract
 * set() method.
 */


public abstract class Accessor implements ISchemaConstants
{
   protected IAccessible accessible;


   public Accessor( IAccessible accessible )
   {
      this.accessible = accessible;
   }

   public abstract void set( Value target, Value value ) throws Exception;

   public abstract Object get( Object target ) throws Exception;

   public String getJavaName() throws SchemaException
   {
      String name = accessible.getAccessibleJavaName();

      // Only the "java.lang." prefix is stripped, so generated source can say "String" instead of
      // "java.lang.String". Names from other packages, sub-packages of java.lang among them, keep
      // their full form.
      if ( name.startsWith( "java.lang." ) && name.indexOf( '.', "java.lang.".length() ) == -1 )
         return name.substring( "java.lang.".length() );
      else
         return name;
   }

   public abstract void writeJava( PrintWriter out ) throws SchemaException;

   public abstract void annotateSchema( Element element ) throws SchemaException;
}
