/*
 * Represents a CDATA section as a Text node whose string is the raw text between the markers. The
 * text is parsed from a Lex stream and written back with the markers restored.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

/**
 *   The CData object is used to hold a CDATA section
 */
public final class CData extends Text implements org.w3c.dom.CDATASection
{
   final static String START = "<![CDATA[";
   final static String STOP  = "]]>";


   public CData( String string )
   {
      super( string );
   }

   
   public CData( CData cdata )
   {
      super( cdata );
   }
   

   CData( Lex lex, StringBuffer buffer, Parent parent ) throws IOException
   {
      super( parent );

      // read <![CDATA[
      lex.skip( START.length() );

      // read string until ]]>
      String temp = lex.readToPattern( STOP, 6 );
      // The text read still ends with "]]>", so those three characters are removed from the end.
      string = temp.substring( 0, temp.length() - STOP.length() );
   }

   
	public Object clone()
	{
		return new CData( this );
	}

	
	public void write( Writer out, int indent, INodeSelector selector, int mode ) throws IOException
	{
      indent( out, indent );
		out.write( START );
      // The string is written as is, between the two markers.
      out.write( string );
		out.write( STOP  );
	}
	
	
	public short getNodeType()
	{
		return CDATA_SECTION_NODE;
	}
	
	
	public String getNodeName()
	{
		return "#cdata-section";
	}
}
