/*
 * Base for text-like nodes that keep their content in one mutable string and implement the W3C
 * CharacterData edits over it. The edit methods check offset and count and throw INDEX_SIZE_ERR on
 * bad values. They clip a range that runs past the end of the string.
 */
package electric.xml;

/**
 * This is the base class for Text and Comment.
 */
public abstract class CharacterData extends Child implements org.w3c.dom.CharacterData
{
   /**
    * Stays null after the parent constructor until a subclass assigns it.
    */
   protected String string;

   public CharacterData( Parent parent )
   {
      super( parent );
   }

   
   public CharacterData( String string )
   {
      this.string = string;
   }

   
   /**
    * Returns the string for this node.
    */
   public String getNodeValue()
   {
      return string;
   }
   
   
   /**
    * Sets the string for this node.
    */
   public void setNodeValue( String string )
   {
      this.string = string;
   }
   

/* BEGIN W3C */

	public String getData()
	{
		return string;
	}
	

	public int getLength()
	{
		return string.length();
	}
	
	
	public void setData( String data )
	{
		string = data;
	}
	
	
	public void appendData( String data )
	{
		string += data;
	}
	
	
	public void deleteData( int offset, int count ) throws org.w3c.dom.DOMException
	{
		if (offset < 0 || offset > string.length() || count < 0)
			throw new org.w3c.dom.DOMException( org.w3c.dom.DOMException.INDEX_SIZE_ERR, "offset = " + offset + ", count = " + count + ", string = " + string );
			
		// A range reaching past the end is clipped: on "hello", deleteData(3, 10) leaves "hel".
		if (offset + count >= string.length())
			string = string.substring( 0, offset );
		else
			string = string.substring( 0, offset ) + string.substring( offset + count );
	}
	
	
	public void insertData( int offset, String data ) throws org.w3c.dom.DOMException
	{
		if (offset < 0 || offset > string.length())
			throw new org.w3c.dom.DOMException( org.w3c.dom.DOMException.INDEX_SIZE_ERR, "offset = " + offset + ", string = " + string );

		// An offset equal to the length appends: insertData(5, "!") on "hello" gives "hello!".
		string = string.substring( 0, offset ) + data + string.substring( offset );
	}
	
	
	public void replaceData( int offset, int count, String data ) throws org.w3c.dom.DOMException
	{
		if (offset < 0 || offset > string.length() || count < 0)
			throw new org.w3c.dom.DOMException( org.w3c.dom.DOMException.INDEX_SIZE_ERR, "offset = " + offset + ", count = " + count + ", string = " + string );
			
		// On "hello", replaceData(1, 10, "i") gives "hi" because the range is clipped.
		if (offset + count >= string.length())
			string = string.substring( 0, offset ) + data;
		else
			string = string.substring( 0, offset ) + data + string.substring( offset + count );
	}

	
	public String substringData( int offset, int count) throws org.w3c.dom.DOMException
	{
		if (offset < 0 || offset > string.length() || count < 0)
			throw new org.w3c.dom.DOMException( org.w3c.dom.DOMException.INDEX_SIZE_ERR, "offset = " + offset + ", count = " + count + ", string = " + string );
			
		// On "hello", substringData(1, 2) returns "el"; an offset equal to the length returns an
		// empty string.
		if (offset + count >= string.length())
			return string.substring( offset );
		else
			return string.substring( offset, offset + count  );
	}
	

/* END W3C */

}
