package electric.xml;

import electric.util.Strings;
import electric.util.io.Streams;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * This class is the parent base class for all data structures that may be part
 * of an xml tree.
 */
public abstract class Child extends Node implements Cloneable
{
   // reference to parent
   protected Parent parent;


   /**
    * Constructs a Child object without setting the parent.
    */
   protected Child()
   { }

   
   /**
    * Constructs a Child object with the specified parent.
    */
   protected Child( Parent parent )
   {
     // The parent field is not assigned here; registration goes through addChild. A null parent
     // throws NullPointerException.
     parent.addChild( this );
   }

   
   /**
    * Returns a string representation of this Child.
    */
   public String toString()
   {
      return toString( 0 );
   }

   
   /**
    * Returns a copy of this Child.
    */
   public abstract Object clone();


   /**
    * Sets the new parent of this Child.
    */
   void setParent( Parent parent )
   {
      this.parent = parent;
   }
    

   /**
    * Returns the parent of this Child.
    */
   public Parent getParent()
   {
      return parent;
   }


   /**
    * Replaces this Child in its parent's child list with the specified Child.
    */
   public void replaceWith( Child child )
   {
      // A detached child has no parent to replace it in.
      parent.replaceChild( this, child );
   }


   /**
    * Returns the sibling Child next to this Child.
    *
    * @see #setNextSiblingChild( Child )
    * @see #getPreviousSiblingChild()
    */
   public Child getNextSiblingChild()
   {
      return (Child)getNextSiblingNode();
   }

   
   /**
    * Sets the sibling Child next to this Child.
    *
    * @see #getNextSiblingChild()
    * @see #getPreviousSiblingChild()
    */
   public Child setNextSiblingChild( Child child )
   {
      // The new sibling takes this child's parent before it is linked in.
      child.setParent( parent );
      setNextSiblingNode( child );
      return this;
   }


   /**
    * Returns the sibling Child previous to this Child.
    *
    * @see #setPreviousSiblingChild(Child)
    * @see #getNextSiblingChild()
    */
   public Child getPreviousSiblingChild()
   {
      return (Child)getPreviousSiblingNode();
   }

   
   /**
    * Sets the sibling Child previous to this Child.
    *
    * @see #getPreviousSiblingChild()
    * @see #getNextSiblingChild()
    */
   public Child setPreviousSiblingChild( Child child )
   {
      child.setParent( parent );
      setPreviousSiblingNode( child );
      return this;
   }


   /**
    * Returns the Document to which this Child belongs.
    */
   public Document getDocument()
   {
      // A detached child has no document and gets null.
      return parent == null ? null : parent.getDocument();
   }

   
   /**
    * Returns the Element which is the root element of the document
    * to which this Child belongs.
    */
   public Element getRoot()
   {
      return parent == null ? null : parent.getRoot();
   }


   /**
    * Writes this Child to the given writer.
    *
    * @param out the writer
    * @param indent the number of spaces to indent
    * @param selector the selector used for xml fragment output
    */
   public abstract void write( Writer out, int indent, INodeSelector selector, int mode ) throws IOException;
   

   /**
    * Returns a string representation of this Child
    *
    * @param indent the number of spaces to indent
    * @param selector the selector used for xml fragment output
    */
   public String toString( int indent, INodeSelector selector, int mode )
   {
      StringWriter out = new StringWriter();
   
      try
      {
         write( out, indent, selector, mode );
      }
      catch (IOException e)
      { }
      
      return out.toString();
   }


   /**
    * Returns a string representation of this Child
    *
    * @param indent the number of spaces to indent
    */
   public String toString( int indent )
   {
      StringWriter out = new StringWriter();
   
      try
      {
         write( out, indent, null, 0 );
      }
      catch (IOException e)
      { }
      
      return out.toString();
   }


   /**
    * Writes this Child to the given Writer.
    */
   public void write( Writer out ) throws IOException
   {
      write( out, 0, null, 0 );
   }
   
   
   /**
    * Writes this Child to the given Writer using the specified selector.
    */
   public void write( Writer out, INodeSelector selector, int mode ) throws IOException
   {
      write( out, 0, selector, mode );
   }


   void indent( Writer out, int indent ) throws IOException
   {
      // A zero or negative indent writes no spaces.
      for (int count = 0; count < indent; count++)
         out.write( ' ' );
   }


   /**
    * Returns the bytes corresponding to this Child and
    * the encoding of its Document.
    *
    * @exception UnsupportedEncodingException thrown if the encoding is not
    * supported
    */
   public byte[] getBytes() throws UnsupportedEncodingException
   {
      // Needs an owning document; a detached child fails here with NullPointerException.
      String encoding = Strings.normalizeEncoding( getDocument().getEncoding() );
      
      // An indent of -1 makes indent() write no leading spaces for this node.
      return toString( -1 ).getBytes( encoding );
   }


   /**
    * Returns the bytes corresponding to this Child and
    * the encoding of its Document.
    *
    * @exception UnsupportedEncodingException thrown if the encoding is not
    * supported
    */
   public byte[] getBytes( INodeSelector selector, int mode ) throws UnsupportedEncodingException
   {
      String encoding = Strings.normalizeEncoding( getDocument().getEncoding() );
      
      return toString( -1, selector, mode ).getBytes( encoding );
   }


   /**
    * Writes this Child to a file using the Document's encoding.
    */
   public void write( File file, INodeSelector selector, int mode ) throws IOException
   {
      Writer out = new BufferedWriter( Streams.getWriter( file, getDocument().getEncoding() ) );
      
      try
      {
         write( out, 0, selector, mode );
      }
      finally
      {
         // The file is closed even if writing fails, and closing flushes the buffer.
         out.close();
      }
   }
   
   
   /**
    * Writes this Child to a file using the Document's encoding.
    */
   public void write( File file ) throws IOException
   {
      write( file, null, 0 );
   }
   
   
   /**
    * Writes this Child to an OutputStream using the Document's encoding.
    */
   public void write( OutputStream output, INodeSelector selector, int mode ) throws IOException
   {
      Writer out = Streams.getWriter( output, getDocument().getEncoding() );

      write( out, 0, selector, mode );
      
      // Flushes but does not close, so the caller keeps ownership of the stream.
      out.flush();
   }
   
   
   /**
    * Writes this Child to an OutputStream using the Document's encoding.
    */
   public void write( OutputStream output ) throws IOException
   {
      write( output, null, 0 );
   }
   

	// support for w3c dom
	
	public org.w3c.dom.Node cloneNode( boolean deep )
	{
		// The deep flag is ignored; the result is whatever clone produces.
		return (org.w3c.dom.Node)clone();
	}
	
	
	public org.w3c.dom.Document getOwnerDocument()
	{
		return getDocument();
	}
	
	
	public org.w3c.dom.Node getParentNode()
	{
		return parent;
	}
	
}
