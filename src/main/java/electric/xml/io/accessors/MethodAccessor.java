/*
 * Reads and writes a value through a named getter and setter pair, resolved by reflection on the
 * class that the IAccessible reports. Each method is looked up on first use and cached on its own,
 * so an accessor used only for reading never resolves its setter. writeJava emits a backing field
 * plus both methods, and annotateSchema records both method names.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * Use this class to set/get the values of a JavaBean property in a java
 * object.
 */


public class MethodAccessor extends Accessor
{
   private String getName;
   private String setName;

   private Method getMethod;
   private Method setMethod;
   

   public MethodAccessor( IAccessible accessible, String getName, String setName )
   {
      super( accessible );

      this.getName = getName;
      this.setName = setName;
   }

   public String toString()
   {
      return "MethodAccessor( "+getName+", "+setName+" )";
   }
   

   public void set( Value object, Value value ) throws Exception
   {
      getSetMethod().invoke( object.object, value.object );
   }

   /**
    * Asks Reflect for a method named setName that takes one argument. The result is cached under
    * this object's lock and made accessible where the runtime allows it.
    */
   private synchronized Method getSetMethod() throws NoSuchMethodException, SchemaException
   {
      if ( setMethod != null )
         return setMethod;

      setMethod = Reflect.getMethod( accessible.getAccessibleJavaClass(), setName, 1 );

      if ( Reflect.canSetAccessible() )
         Reflect.setAccessible( new Method[]{setMethod}, true );

      return setMethod;
   }


   public Object get( Object object ) throws Exception
   {
      // The null argument list matches the zero-argument getter that getGetMethod resolves.
      return getGetMethod().invoke( object, null );
   }

   private synchronized Method getGetMethod() throws NoSuchMethodException, SchemaException
   {
      if ( getMethod != null )
         return getMethod;

      // Looked up with zero parameters, which matches the argument-free invoke in get.
      getMethod = Reflect.getMethod( accessible.getAccessibleJavaClass(), getName, 0 );

      if ( Reflect.canSetAccessible() )
         Reflect.setAccessible( new Method[]{getMethod}, true );

      return getMethod;
   }   


   public void annotateSchema( Element element )
   {
      element.setAttribute( "map:get", getName );
      element.setAttribute( "map:set", setName );
   }


   public void writeJava( PrintWriter out ) throws SchemaException
   {
      String type       = getJavaName();

      out.println();
      // The field takes the getter's name. With getName "getTotal" and setName "setTotal", the
      // output is a field getTotal, a method getTotal() returning it, and setTotal( type value )
      // assigning it.
      out.println( "  "+type+" "+getName+";" );
      out.println();
      out.println( "  public "+type+" "+getName+"()" );
      out.println( "    {" );
      out.println( "    return "+getName+";" );
      out.println( "    }" );
      out.println();
      out.println( "  public void "+setName+"( "+type+" value )" );
      out.println( "    {" );
      out.println( "    "+getName+" = value;" );
      out.println( "    }" );
   }
}
