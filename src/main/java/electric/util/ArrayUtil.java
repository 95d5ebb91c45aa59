package electric.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;

/**
 * Helpers for arrays. The add and remove methods leave their argument alone and return a new
 * array of the same component type.
 */
public final class ArrayUtil
{
   private ArrayUtil()
   {
   }

   /**
    * Returns a copy of array with element appended.
    */
   public static Object[] addElement( Object[] array, Object element )
   {
      Object[] result = (Object[]) Array.newInstance( array.getClass().getComponentType(), array.length + 1 );
      System.arraycopy( array, 0, result, 0, array.length );
      result[ array.length ] = element;
      return result;
   }

   /**
    * Returns a copy of array with element appended.
    */
   public static int[] addElement( int[] array, int element )
   {
      int[] result = new int[ array.length + 1 ];
      System.arraycopy( array, 0, result, 0, array.length );
      result[ array.length ] = element;
      return result;
   }

   /**
    * Returns a new array holding the elements of first followed by those of second. Both are
    * arrays, of objects or of a primitive type; the result has the component type of first.
    */
   public static Object addElements( Object first, Object second )
   {
      int length1 = Array.getLength( first );
      int length2 = Array.getLength( second );
      Object result = Array.newInstance( first.getClass().getComponentType(), length1 + length2 );
      System.arraycopy( first, 0, result, 0, length1 );
      System.arraycopy( second, 0, result, length1, length2 );
      return result;
   }

   /**
    * Returns a copy of array without the first element equal to element, or array itself when
    * there is none.
    */
   public static Object[] removeElement( Object[] array, Object element )
   {
      int index = indexOf( element, array );
      return (index == -1) ? array : removeElementAt( array, index );
   }

   /**
    * Returns a copy of array without the element at index.
    */
   public static Object[] removeElementAt( Object[] array, int index )
   {
      Object[] result = (Object[]) Array.newInstance( array.getClass().getComponentType(), array.length - 1 );
      System.arraycopy( array, 0, result, 0, index );
      System.arraycopy( array, index + 1, result, index, array.length - index - 1 );
      return result;
   }

   /**
    * Returns true if both are null or they are equal.
    */
   public static boolean equals( Object first, Object second )
   {
      return (first == null) ? (second == null) : first.equals( second );
   }

   /**
    * Returns the index of the first element equal to element, or -1.
    */
   public static int indexOf( Object element, Object[] array )
   {
      for( int i = 0; i < array.length; i++ )
         if( equals( element, array[ i ] ) )
            return i;

      return -1;
   }

   /**
    * Returns the index of the first element equal to element, or -1.
    */
   public static int indexOf( int element, int[] array )
   {
      for( int i = 0; i < array.length; i++ )
         if( array[ i ] == element )
            return i;

      return -1;
   }

   /**
    * Returns true if array holds an element equal to element.
    */
   public static boolean contains( Object element, Object[] array )
   {
      return indexOf( element, array ) != -1;
   }

   /**
    * Returns the bytes of a string, or the Java serialized form of any other object.
    */
   public static byte[] toBytes( Object object )
   {
      if( object instanceof String )
         return ((String) object).getBytes();

      try
      {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         ObjectOutputStream output = new ObjectOutputStream( bytes );
         output.writeObject( object );
         output.close();
         return bytes.toByteArray();
      }
      catch( IOException exception )
      {
         throw new WrappedException( exception );
      }
   }
}
