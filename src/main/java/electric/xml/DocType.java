/*
 * Parses and writes a DOCTYPE declaration, keeping the text between the keyword and '[' or '>'
 * verbatim so that writing reproduces it. The DOM accessors derive the name and the public and
 * system identifiers from that text on every call. They split it on whitespace or locate its
 * quoted literals rather than storing these values.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;

/**
 * A DOCTYPE declaration. The text after the keyword is kept as it is; the
 * declarations of the internal subset are its children.
 */
public final class DocType extends Parent implements org.w3c.dom.DocumentType
{
   static final String START = "<!DOCTYPE";
   static final String STOP = ">";

   /**
    * Everything after the keyword up to '[' or '>', leading space included.
    */
   private String content;


   private DocType( DocType docType )
   {
      super( docType );
      content = docType.content;
   }


   DocType( Lex lex, Parent parent ) throws IOException, ParseException
   {
      // The declaration joins its parent before its internal subset is parsed.
      parent.addChild( this );
      lex.skip( START.length() );

      // read the name and external id up to '[' or '>', skipping quoted text
      StringBuffer buffer = new StringBuffer();
      int c;

      // Quoted text is read as a unit, so a '>' or '[' inside a public or system literal does not
      // end the header.
      while ((c = lex.read()) != '[' && c != '>')
      {
         if (c == -1)
            throw new ParseException( "missing > after " + START + ", at " + lex );

         buffer.append( (char)c );

         if (c == '"' || c == '\'')
            buffer.append( lex.readToPattern( String.valueOf( (char)c ), 6 ) );
      }

      content = buffer.toString();

      // After '[' the declarations are parsed as children and must be followed by ']' and '>';
      // otherwise the loop has already consumed the '>'.
      if (c == '[')
      {
         parseChildren( lex );
         lex.readChar( ']' );
         lex.readChar( '>' );
      }
   }


   public Object clone()
   {
      return new DocType( this );
   }


   public void write( Writer out, int indent, INodeSelector selector, int mode ) throws IOException
   {
      indent( out, indent );
      out.write( START );
      out.write( content );

      // Each child goes on its own line, indented two more, only when indent is 0 or more.
      if (hasChildren())
      {
         out.write( '[' );

         for (Node node = children.first; node != null; node = node.next)
         {
            if (indent >= 0)
               out.write( '\n' );

            ((Child)node).write( out, indent >= 0 ? indent + 2 : -1, selector, mode );
         }

         if (indent >= 0)
            out.write( '\n' );

         out.write( ']' );
      }

      out.write( STOP );
   }


   /**
    * Returns the token of the content at the index, counting from 0, or null.
    */
   private String getToken( int index )
   {
      // For the content html PUBLIC "a" "b", index 0 gives html and index 1 gives PUBLIC; an index
      // past the last token gives null.
      StringTokenizer tokens = new StringTokenizer( content );

      for (int count = 0; count < index && tokens.hasMoreTokens(); count++)
         tokens.nextToken();

      return tokens.hasMoreTokens() ? tokens.nextToken() : null;
   }


   /**
    * Returns the quoted literal of the content at the index, counting from 0,
    * or null.
    */
   private String getLiteral( int index )
   {
      int start = 0;
      int end = -1;

      // Each pass starts after the previous closing quote and finds the next opening quote, whose
      // own character closes the literal. With the same content, index 0 gives a and index 1 gives
      // b; a missing literal gives null.
      for (int count = 0; count <= index; count++)
      {
         start = end + 1;

         while (start < content.length() && content.charAt( start ) != '"' && content.charAt( start ) != '\'')
            start++;

         if (start == content.length())
            return null;

         end = content.indexOf( content.charAt( start ), start + 1 );
      }

      return content.substring( start + 1, end );
   }


   // support for w3c dom

   public short getNodeType()
   {
      return DOCUMENT_TYPE_NODE;
   }


   public String getName()
   {
      return getToken( 0 );
   }


   public NamedNodeMap getEntities()
   {
      return null;
   }


   public NamedNodeMap getNotations()
   {
      return null;
   }


   public String getPublicId()
   {
      // The first literal is the public id only when the second token is PUBLIC.
      return "PUBLIC".equals( getToken( 1 ) ) ? getLiteral( 0 ) : null;
   }


   /**
    * Returns the literal after SYSTEM, or the second after PUBLIC, or null.
    */
   public String getSystemId()
   {
      return getLiteral( "PUBLIC".equals( getToken( 1 ) ) ? 1 : 0 );
   }


   /**
    * Returns the declarations between '[' and ']' as written, or null.
    */
   public String getInternalSubset()
   {
      if (!hasChildren())
         return null;

      StringBuffer buffer = new StringBuffer();

      for (Node node = children.first; node != null; node = node.next)
         buffer.append( ((Child)node).toString( -1 ) );

      return buffer.toString();
   }
}
