/*
 * Holds a random java.util.UUID string, made once when the instance is created.
 */
package electric.util;

/**
 * A universally unique id.
 */
public final class UUID
{
   private String key = java.util.UUID.randomUUID().toString();

   /**
    * Returns the id as text, e.g. "0f8fad5b-d9cb-469f-a165-70867728950e".
    */
   public String getKey()
   {
      return key;
   }
}
