package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.reflect.BeanField;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Use this class to set/get a field, property or method in a java
 * object. The mapping attributes are read when the object is
 * constructed, but the real accessor is not bound until the first
 * attempt to set/get, write java or annotate the schema.
 *
 * The binding only occurs the first time.
 */


public class UnboundAccessor extends Accessor implements ISchemaConstants
{
   /**
    * Kept apart from accessor because binding may produce no accessor. This flag stops the lookup
    * from being retried.
    */
   private boolean bound;

   private Accessor accessor;

   private String name;
   private String field;
   private String property;
   private String get;
   private String set;

   public UnboundAccessor( IAccessible accessible, String name, Element element ) throws SchemaException
   {
      super( accessible );

      this.name = name;

      // Precedence is field, then property, then get/set. The constructor stops at the first
      // attribute found, so at most one of these mappings is non-null.
      this.field    = element.getAttributeValue( "http://www.themindelectric.com/schema/", "field" );
      if ( field != null )
         return;

      this.property = element.getAttributeValue( "http://www.themindelectric.com/schema/", "property" );
      if ( property != null )
         return;
      
      this.get      = element.getAttributeValue( "http://www.themindelectric.com/schema/", "get" );
      this.set      = element.getAttributeValue( "http://www.themindelectric.com/schema/", "set" );

      // Only one of get or set present is rejected. Both absent is allowed and falls back to
      // binding by name.
      if ( (get == null) && (set != null) || (set == null) && (get != null) )
         throw new SchemaException( "set and get attributes must appear together" );
   }

   public void set( Value object, Value value ) throws Exception
   {
      // A null accessor means no field or bean property matched. set() then does nothing, get()
      // returns null, and annotateSchema adds no attributes.
      Accessor accessor = getAccessor( false );

      if ( accessor != null )
         accessor.set( object, value );
   }

   public synchronized Object get( Object object ) throws Exception
   {
      Accessor accessor = getAccessor( false );

      if ( accessor == null )
         return null;
      else
         return accessor.get( object );
   }


   public synchronized void writeJava( PrintWriter out ) throws SchemaException
   {
      // Whichever call binds first decides the accessor. If set/get or annotateSchema ran first,
      // this reuses that choice instead of the field-only rule; where that found no accessor, the
      // field is written.
      Accessor accessor = getAccessor( true );
      ( accessor != null ? accessor : new FieldAccessor( accessible, name ) ).writeJava( out );
   }


   public synchronized void annotateSchema( Element element ) throws SchemaException
   {
      Accessor accessor = getAccessor( false );
      
      if ( accessor != null )
         accessor.annotateSchema( element );
   }

  /**
   * Explicit field, property or get/set mappings win. Otherwise, when
   * writing java source (writeJava() passes true) a field is used.
   * In all other cases a declared field is used if it is public or
   * private fields can be made accessible, else a bean property is
   * used. If the class has neither such a field nor a bean property,
   * null is returned.
   */

   private synchronized Accessor getAccessor( boolean writing ) throws SchemaException
   {
      if ( bound )
         return accessor;

      // Set before resolving, so binding is attempted once even when it ends with no accessor or
      // throws.
      bound = true;

      if ( field != null )
         accessor = new FieldAccessor( accessible, field );
      else
      if ( property != null )
         accessor = new PropertyAccessor( accessible, property );
      else
      if ( get != null )
         accessor = new MethodAccessor( accessible, get, set );
      else
      if ( writing )
         accessor = new FieldAccessor( accessible, name );
      else
      {
         boolean useField = true;
         Class javaClass = accessible.getAccessibleJavaClass();

         // With no Java class, useField stays true and a field accessor is built; any lookup error
         // then appears on first set/get.
         if ( javaClass != null )
         {
            try
            {
               Field field = Reflect.getDeclaredField( javaClass, name );

               // A non-public field is used only if access checks can be lifted; otherwise the
               // bean property of the same name is used.
               useField = Reflect.canSetAccessible() || Modifier.isPublic( field.getModifiers() );
            }
            catch ( NoSuchFieldException noFieldException )
            {
               // With no declared field, a bean property is required; without one the accessor
               // stays null.
               useField = false;

               BeanField beanField = BeanField.getBeanField( javaClass, name );
               if ( beanField == null )
                  return null;
            }
         }

         if ( useField )
            accessor = new FieldAccessor( accessible, name );
         else
            accessor = new PropertyAccessor( accessible, name );
      }

      return accessor;
   }
}
