/*
 * Holds a DTD attribute-list declaration as the raw text between "<!ATTLIST" and ">". The text is
 * read from a Lex stream or set directly, and it is written back unchanged.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

public final class AttlistDecl extends Child
{
   final static String START = "<!ATTLIST";
   final static String STOP  = ">";
   
   private String content;


   public AttlistDecl( String content )
   {
      this.content = content;
   }

   
   public AttlistDecl( AttlistDecl attlistDecl )
   {
      content = attlistDecl.content;
   }
   

   AttlistDecl( Lex lex, Parent parent ) throws IOException
   {
      super( parent );
      lex.skip( START.length() );
      String temp = lex.readToPattern( STOP, 22 );
      // The text read ends with the terminator, which is cut off here; any whitespace after the
      // keyword stays in content.
      content = temp.substring( 0, temp.length() - STOP.length() );
   }

   
	public Object clone()
	{
		return new AttlistDecl( this );
	}

	
   /**
    * Returns the contents of this attlist declaration.
    */
   public String getContent()
   {
      return content;
   }
   

   /**
    * Sets the contents of this attlist declaration.
    */
   public void setContent( String content )
   {
      this.content = content;
   }

   
	public void write( Writer out, int indent, INodeSelector selector, int mode ) throws IOException
	{
		indent( out, indent );
		out.write( START );
		// No separator is written, so content set by hand should begin with its own whitespace.
		out.write( content );
		out.write( STOP );
	}
}
