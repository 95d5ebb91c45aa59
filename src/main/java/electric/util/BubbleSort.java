package electric.util;

/**
 * Sorts an array in place with a bubble sort.
 */
public final class BubbleSort
{
   private BubbleSort()
   {
   }

   /**
    * Sorts array so that comparator finds each element no greater than the next.
    */
   public static void sort( Object[] array, IComparator comparator )
   {
      for( int end = array.length - 1; end > 0; end-- )
      {
         boolean swapped = false;

         for( int i = 0; i < end; i++ )
         {
            if( comparator.compare( array[ i ], array[ i + 1 ] ) > 0 )
            {
               Object temp = array[ i ];
               array[ i ] = array[ i + 1 ];
               array[ i + 1 ] = temp;
               swapped = true;
            }
         }

         if( !swapped )
            return;
      }
   }
}
