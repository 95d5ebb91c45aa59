package electric.util;

import java.io.ByteArrayOutputStream;

/**
 * Base64 encoding (RFC 2045) of bytes.
 */
public final class Base64
{
   private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

   private Base64()
   {
   }

   /**
    * Returns the Base64 text of bytes, padded with '='.
    */
   public static String toBase64( byte[] bytes )
   {
      StringBuffer buffer = new StringBuffer();

      for( int i = 0; i < bytes.length; i += 3 )
      {
         int count = Math.min( 3, bytes.length - i );
         int bits = (bytes[ i ] & 0xFF) << 16;

         if( count > 1 )
            bits |= (bytes[ i + 1 ] & 0xFF) << 8;

         if( count > 2 )
            bits |= bytes[ i + 2 ] & 0xFF;

         for( int j = 0; j < 4; j++ )
            buffer.append( (j <= count) ? ALPHABET.charAt( (bits >> (18 - 6 * j)) & 63 ) : '=' );
      }

      return buffer.toString();
   }

   /**
    * Returns the bytes of Base64 text. Characters outside the alphabet, such as line breaks,
    * are skipped, and '=' ends the data.
    */
   public static byte[] fromBase64( String text )
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int bits = 0;
      int count = 0;

      for( int i = 0; i < text.length(); i++ )
      {
         char c = text.charAt( i );

         if( c == '=' )
            break;

         int value = ALPHABET.indexOf( c );

         if( value == -1 )
            continue;

         bits = (bits << 6) | value;
         count += 6;

         if( count >= 8 )
         {
            count -= 8;
            bytes.write( (bits >> count) & 0xFF );
         }
      }

      return bytes.toByteArray();
   }
}
