/*
 * Accessor whose get returns the target unchanged and whose set copies both object and type from
 * one Value into another, so the whole value stands as the member. It adds nothing to schemas or
 * generated java.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.io.PrintWriter;

/**
 * Accesses the object itself rather than a member of it; used for rpc parameters.
 */


public class ObjectAccessor extends Accessor
{
   public ObjectAccessor( IAccessible accessible )
   {
      super( accessible );
   }

   /**
    * Copies the value into the target.
    */
   public void set( Value target, Value value ) throws Exception
   {
      target.setObject( value.object, value.type );
   }

   public Object get( Object target ) throws Exception
   {
      return target;
   }

   public void annotateSchema( Element element )
   {
   }

   public void writeJava( PrintWriter out ) throws SchemaException
   {
   }
}
