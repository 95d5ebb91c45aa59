/*
 * Models an xml declaration whose target is always "xml", keeping only its version, encoding and
 * standalone values. Both the public and the package constructor parse the content as name=value
 * pairs. getContent rebuilds the text from those three values, so setEncoding changes what is
 * written. clone copies just the three values.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * The xml declaration at the start of a document, such as
 * &lt;?xml version='1.0' encoding='UTF-8'?&gt;.
 */
public final class XMLDecl extends Instruction
{
   /**
    * Default kept when the content names no version.
    */
   private String version = "1.0";
   private String encoding;
   private String standalone;


   /**
    * Constructs a declaration from its content, such as Document.DECLARATION.
    */
   public XMLDecl( String content )
   {
      target = "xml";

      try
      {
         parse( content );
      }
      catch (IOException exception)
      {
         // a malformed content keeps what was read before the fault
      }
   }


   private XMLDecl( XMLDecl decl )
   {
      target = "xml";
      version = decl.version;
      encoding = decl.encoding;
      standalone = decl.standalone;
   }


   XMLDecl( Lex lex, Parent parent ) throws IOException
   {
      super( lex, parent );
      // Runs after super so it parses the content the superclass left; unlike the public
      // constructor, a fault here reaches the caller.
      parse( content );
   }


   private void parse( String content ) throws IOException
   {
      Lex lex = new Lex( content, "=", 1 );
      lex.skipWhitespace();

      while (!lex.eof())
      {
         // Names other than the three below are read and dropped.
         Attribute attribute = new Attribute( lex, null );

         if (attribute.name.equals( "version" ))
            version = attribute.value;
         else if (attribute.name.equals( "encoding" ))
            encoding = attribute.value;
         else if (attribute.name.equals( "standalone" ))
            standalone = attribute.value;

         lex.skipWhitespace();
      }
   }


   public Object clone()
   {
      return new XMLDecl( this );
   }


   /**
    * Returns the declared encoding, or null.
    */
   public String getEncoding()
   {
      return encoding;
   }


   public void setEncoding( String encoding )
   {
      this.encoding = encoding;
   }


   /**
    * Returns the content built from the version, encoding and standalone values.
    */
   public String getContent()
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append( "version='" ).append( version ).append( '\'' );

      // Example: version 1.0 and encoding UTF-8 give version='1.0' encoding='UTF-8'.
      if (encoding != null)
         buffer.append( " encoding='" ).append( encoding ).append( '\'' );

      if (standalone != null)
         buffer.append( " standalone='" ).append( standalone ).append( '\'' );

      return buffer.toString();
   }
}
