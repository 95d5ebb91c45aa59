/*
 * Hands out a string's characters in order from a moving position.
 */
package electric.util.io;

import java.io.Reader;

/**
 * An unsynchronized reader over a string.
 */
public final class FastReader extends Reader
{
   private String text;
   private int position;

   public FastReader( String text )
   {
      this.text = text;
   }

   public int read( char[] buffer, int offset, int length )
   {
      // Returns -1 only after every character has been read.
      if( position >= text.length() )
         return -1;

      // Copies at most what is left: with 10 chars and position 8, a request for 5 returns 2.
      int count = Math.min( length, text.length() - position );
      text.getChars( position, position + count, buffer, offset );
      position += count;
      return count;
   }

   public void close()
   {
   }
}
