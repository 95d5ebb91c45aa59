/*
 * Reads and writes a JavaBean property by name through a BeanField, which holds the property's get
 * and set methods. The BeanField can be supplied at construction. Otherwise it is found on the
 * first set or get, using the class that the IAccessible reports, and then cached. writeJava
 * generates a field with matching bean methods, and annotateSchema records only the property name.
 */
package electric.xml.io.accessors;

import electric.util.Strings;
import electric.util.Value;
import electric.util.reflect.BeanField;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.BooleanType;

import java.io.PrintWriter;
import java.lang.reflect.Method;

public class PropertyAccessor extends Accessor
{
   private String name;
   private BeanField field;


   public PropertyAccessor( IAccessible accessible, String name, BeanField field )
   {
      super( accessible );

      this.name  = name;
      this.field = field;
   }

   public PropertyAccessor( IAccessible accessible, String name )
   {
      super( accessible );

      this.name  = name;
   }

   public String toString()
   {
      return "PropertyAccessor( "+name+" )";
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
    * A lookup that returns null throws and leaves field null, so a later call retries. Both the
    * getter and the setter are made accessible, but only where Reflect reports that this is
    * allowed.
    */
   private synchronized BeanField getField() throws SchemaException
   {
      if ( field != null )
         return field;

      Class accessibleJavaClass = accessible.getAccessibleJavaClass();

      field = BeanField.getBeanField( accessibleJavaClass, name );
      
      if ( field == null )
         throw new SchemaException( "could not find property "+name+" in java class "+accessibleJavaClass.getName() );

      if ( Reflect.canSetAccessible() )
         Reflect.setAccessible( new Method[]{field.get,field.set}, true );

      return field;
   }


   public void annotateSchema( Element element )
   {
      element.setAttribute( "map:property", name );
   }


   public void writeJava( PrintWriter out ) throws SchemaException
   {
      // A BooleanType gets an "is" getter and every other type gets "get", following bean naming.
      String prefix = ( accessible.getAccessibleType() instanceof BooleanType ) ? "is" : "get";

      String type       = getJavaName();
      // The capitalized name follows both the getter prefix and "set", so the two methods share
      // one suffix while the field keeps the plain name.
      String capitalizedName = Strings.getCapitalized( name );

      out.println();
      out.println( "  "+type+" "+name+";" );
      out.println();
      out.println( "  public "+type+" "+prefix+capitalizedName+"()" );
      out.println( "    {" );
      out.println( "    return "+name+";" );
      out.println( "    }" );
      out.println();
      out.println( "  public void set"+capitalizedName+"( "+type+" value )" );
      out.println( "    {" );
      out.println( "    "+name+" = value;" );
      out.println( "    }" );
   }
}
