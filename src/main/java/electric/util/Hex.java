package electric.util;

/**
 * Binary data held as bytes and written as hex text (schema hexBinary).
 */
public final class Hex
{
   private static final String DIGITS = "0123456789ABCDEF";

   private byte[] bytes;

   /**
    * Makes the data from hex text, two digits a byte.
    * @exception NumberFormatException if text is not hex
    */
   public Hex( String text )
   {
      text = text.trim();

      if( text.length() % 2 != 0 )
         throw new NumberFormatException( "odd number of hex digits in " + text );

      bytes = new byte[ text.length() / 2 ];

      for( int i = 0; i < bytes.length; i++ )
         bytes[ i ] = (byte) Integer.parseInt( text.substring( 2 * i, 2 * i + 2 ), 16 );
   }

   /**
    * Returns the data as hex text in upper case.
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer();

      for( int i = 0; i < bytes.length; i++ )
         buffer.append( DIGITS.charAt( (bytes[ i ] >> 4) & 15 ) ).append( DIGITS.charAt( bytes[ i ] & 15 ) );

      return buffer.toString();
   }
}
