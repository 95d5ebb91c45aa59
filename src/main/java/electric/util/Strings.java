/*
 * Static string helpers: splitting at a character, joining paths, replacing text, and a reversible
 * escape of keys into file names, where toFilename and fromFilename must stay in step with each
 * other.
 */
package electric.util;

/**
 * String helpers.
 */
public final class Strings
{
   /**
    * Upper-case hex digits indexed by nibble value; fromFilename also accepts lower case because
    * it parses with Integer.parseInt.
    */
   private static final String HEX = "0123456789ABCDEF";

   private Strings()
   {
   }

   /**
    * Returns args[i], the value of the command line option named option.
    * @exception IllegalArgumentException if there is no such argument
    */
   public static String getString( String option, String[] args, int i )
   {
      // An index at or past the end of args means the option was given no value.
      if( i >= args.length )
         throw new IllegalArgumentException( "missing value for -" + option );

      return args[ i ];
   }

   /**
    * Returns the text before the first c, or string when it has no c.
    */
   public static String head( String string, char c )
   {
      int index = string.indexOf( c );
      // For example head("a.b.c", '.') gives "a".
      return (index == -1) ? string : string.substring( 0, index );
   }

   /**
    * Returns the text after the last c, or string when it has no c.
    */
   public static String tail( String string, char c )
   {
      // lastIndexOf gives -1 when c is absent, so the substring starts at 0 and the whole string
      // comes back; tail("a.b.c", '.') gives "c".
      return string.substring( string.lastIndexOf( c ) + 1 );
   }

   /**
    * Joins base and path with exactly one '/' between them.
    */
   public static String splice( String base, String path )
   {
      // Only one slash is trimmed from each side, so splice("x/", "/y") gives "x/y".
      if( base.endsWith( "/" ) )
         base = base.substring( 0, base.length() - 1 );

      if( path.startsWith( "/" ) )
         path = path.substring( 1 );

      return base + "/" + path;
   }

   /**
    * Returns string with every occurrence of oldText replaced by newText.
    */
   public static String replace( String string, String oldText, String newText )
   {
      StringBuffer buffer = new StringBuffer();
      int start = 0;
      int index;

      while( (index = string.indexOf( oldText, start )) != -1 )
      {
         buffer.append( string.substring( start, index ) ).append( newText );
         // Searching resumes after the inserted text, so newText is never rescanned: replace("aa",
         // "a", "aa") gives "aaaa".
         start = index + oldText.length();
      }

      return buffer.append( string.substring( start ) ).toString();
   }

   /**
    * For each { name, value } pair in pairs, replaces the value of every pair in values that has
    * the same name.
    */
   public static void substitute( String[][] values, String[][] pairs )
   {
      // values is changed in place; when pairs names one key twice, the later pair wins because it
      // is applied last.
      for( int i = 0; i < pairs.length; i++ )
         for( int j = 0; j < values.length; j++ )
            if( values[ j ][ 0 ].equals( pairs[ i ][ 0 ] ) )
               values[ j ][ 1 ] = pairs[ i ][ 1 ];
   }

   /**
    * Returns the text after the last '.' of filename, or "" when it has none.
    */
   public static String extension( String filename )
   {
      int index = filename.lastIndexOf( '.' );
      // Only the last dot counts: "a.tar.gz" gives "gz", and a trailing dot gives "".
      return (index == -1) ? "" : filename.substring( index + 1 );
   }

   /**
    * Returns string with its first character in upper case.
    */
   public static String getCapitalized( String string )
   {
      // The empty string is returned as is, since charAt(0) would fail on it.
      if( string.length() == 0 )
         return string;

      return Character.toUpperCase( string.charAt( 0 ) ) + string.substring( 1 );
   }

   /**
    * Returns the class name without its package, e.g. "Foo" for "a.b.Foo".
    */
   public static String getLocalJavaName( String className )
   {
      return tail( className, '.' );
   }

   /**
    * Returns the package of a class name, e.g. "a.b" for "a.b.Foo", or null when it has none.
    */
   public static String getJavaPackage( String className )
   {
      int index = className.lastIndexOf( '.' );
      // No dot means the default package, reported as null rather than "".
      return (index == -1) ? null : className.substring( 0, index );
   }

   /**
    * Returns a Java name for an XML encoding name; UTF-8 when there is none.
    */
   public static String normalizeEncoding( String encoding )
   {
      // Missing or blank names fall back to UTF-8; any other name is only trimmed and passed on
      // unchecked.
      if( encoding == null || encoding.trim().length() == 0 )
         return "UTF-8";

      return encoding.trim();
   }

   /**
    * Turns a key into a name that can be used as a file name. Letters, digits, '-' and '_' are
    * kept; every other character, including '.', becomes %XX or %uXXXX in hex.
    * fromFilename reverses it.
    */
   public static String toFilename( String key )
   {
      StringBuffer buffer = new StringBuffer();

      for( int i = 0; i < key.length(); i++ )
      {
         char c = key.charAt( i );

         // The c < 128 test keeps only ASCII letters and digits, so accented letters are escaped
         // too; '%' itself is escaped, which lets fromFilename treat every '%' as the start of an
         // escape.
         if( (c < 128 && Character.isLetterOrDigit( c )) || c == '-' || c == '_' )
         {
            buffer.append( c );
         }
         else if( c < 256 )
         {
            // Two hex digits for other chars up to 255: '.' (46) becomes "%2E", so "a.b" turns
            // into "a%2Eb".
            buffer.append( '%' ).append( HEX.charAt( c >> 4 ) ).append( HEX.charAt( c & 15 ) );
         }
         else
         {
            buffer.append( "%u" );
            // Four hex digits, high nibble first: the char 0x4E2D becomes "%u4E2D".
            for( int shift = 12; shift >= 0; shift -= 4 )
               buffer.append( HEX.charAt( (c >> shift) & 15 ) );
         }
      }

      return buffer.toString();
   }

   /**
    * Returns the key that toFilename turned into filename.
    */
   public static String fromFilename( String filename )
   {
      StringBuffer buffer = new StringBuffer();

      for( int i = 0; i < filename.length(); i++ )
      {
         char c = filename.charAt( i );

         if( c != '%' )
         {
            buffer.append( c );
         }
         else if( filename.charAt( i + 1 ) == 'u' )
         {
            buffer.append( (char) Integer.parseInt( filename.substring( i + 2, i + 6 ), 16 ) );
            i += 5;
         }
         else
         {
            // Otherwise two hex digits follow, and the '%' and both digits are consumed.
            buffer.append( (char) Integer.parseInt( filename.substring( i + 1, i + 3 ), 16 ) );
            i += 2;
         }
      }

      return buffer.toString();
   }
}
