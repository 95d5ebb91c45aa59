/*
 * Reads and writes one named field of a Java object through reflection, on the class that the
 * IAccessible reports. The Field is looked up on the first set or get and then cached. writeJava
 * and annotateSchema use only the stored name, so they never resolve the field.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.io.PrintWriter;
import java.lang.reflect.Field;

/**
 * Use this class to set/get the values of a Fields in a java object.
 */


public class FieldAccessor extends Accessor
{
   private String name;
   private Field field;
   

   public FieldAccessor( IAccessible accessible, String name )
   {
      super( accessible );

      this.name = name;
   }

   public String toString()
   {
      return "FieldAccessor( "+name+" )";
   }
   

   public void set( Value object, Value value ) throws Exception
   {
      getField().set( object.object, value.object );
   }

   public Object get( Object object ) throws Exception
   {
      return getField().get( object );
   }   

   /**
    * Synchronized so that concurrent first calls resolve and cache the field only once. A failed
    * lookup leaves field null, so the next call tries again. Private fields become usable only
    * where Reflect reports that setAccessible is allowed.
    */
   private synchronized Field getField() throws SchemaException, NoSuchFieldException
   {
      if ( field != null )
         return field;

      Class accessibleJavaClass = accessible.getAccessibleJavaClass();

      field = Reflect.getDeclaredField( accessibleJavaClass, name );
      
      if ( field == null )
         throw new SchemaException( "could not find field "+name+" in java class "+accessibleJavaClass.getName() );

      if ( Reflect.canSetAccessible() )
         Reflect.setAccessible( new Field[]{field}, true );

      return field;
   }


   public void annotateSchema( Element element )
   {
      element.setAttribute( "map:field", name );
   }


   public void writeJava( PrintWriter out ) throws SchemaException
   {
      String type = getJavaName();
      // Emits a public field declaration: for a field named count whose Java name is
      // java.lang.Integer, getJavaName strips the prefix and the output is "public Integer
      // count;".
      out.println( "  public "+type+" "+name+";" );
   }
}
