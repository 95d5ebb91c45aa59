package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.NamedNodeMap;

/**
 * A DOCTYPE declaration. The text after the keyword is kept as it is; the
 * declarations of the internal subset are its children.
 */
public final class DocType extends Parent implements org.w3c.dom.DocumentType
{
   static final String START = "<!DOCTYPE";
   static final String STOP = ">";

   private String content;


   private DocType( DocType docType )
   {
      super( docType );
      content = docType.content;
   }


   DocType( Lex lex, Parent parent ) throws IOException, ParseException
   {
      parent.addChild( this );
      lex.skip( START.length() );

      // read the name and external id up to '[' or '>', skipping quoted text
      StringBuffer buffer = new StringBuffer();
      int c;

      while ((c = lex.read()) != '[' && c != '>')
      {
         if (c == -1)
            throw new ParseException( "missing > after " + START + ", at " + lex );

         buffer.append( (char)c );

         if (c == '"' || c == '\'')
            buffer.append( lex.readToPattern( String.valueOf( (char)c ), 6 ) );
      }

      content = buffer.toString();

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


   // support for w3c dom

   public String getName()
   {
      return null;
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
      return null;
   }


   public String getSystemId()
   {
      return null;
   }


   public String getInternalSubset()
   {
      return null;
   }
}
