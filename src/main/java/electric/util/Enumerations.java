/*
 * Chains two enumerations, yielding every element of the first before any of the second; neither
 * may be null.
 */
package electric.util;

import java.util.Enumeration;

/**
 * Enumerates the elements of one enumeration and then those of another.
 */
public final class Enumerations implements Enumeration
{
   private Enumeration first;
   private Enumeration second;

   public Enumerations( Enumeration first, Enumeration second )
   {
      this.first = first;
      this.second = second;
   }

   public boolean hasMoreElements()
   {
      return first.hasMoreElements() || second.hasMoreElements();
   }

   public Object nextElement()
   {
      // First is checked again on every call, so its elements come before second's.
      return first.hasMoreElements() ? first.nextElement() : second.nextElement();
   }
}
