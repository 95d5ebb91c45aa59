/*
 * Holds a TModel's key and name as a summary, taken either from a TModel or by read from a
 * tModelInfo element; write emits the same shape that read consumes, with the key as an attribute
 * and the name as a child string.
 */
package electric.uddi;

import electric.util.INamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class TModelInfo implements ISerializable, INamed
{
   private String tModelKey;
   private String name;

   {
      // The key starts empty rather than null, while name stays null until a constructor or read
      // sets it.
      tModelKey = "";
   }

   /**
   * Creates new TModelInfo
   */
   public TModelInfo() {}

   /**
   * Creates new TModelInfo
   */
   public TModelInfo( TModel tModel )
   {
      this.tModelKey = tModel.getTModelKey();
      this.name = tModel.getName();
   }

   /**
   * returns the xml representation of this TModelInfo
   */
   public String toString()
   {
      try
      {
         // Writes into a throwaway TModelInfo wrapper and returns its XML, or the exception text
         // if writing fails with IOException.
         IWriter writer = new LiteralWriter(new Element("TModelInfo"));
         write( writer );
         return writer.getElement().toString();
      }
      catch ( IOException e )
      {
         return e.toString();
      }
   }

   /**
   * returns this tModel's key
   */
   public String getTModelKey()
   {   
      return tModelKey;
   }
   
   /**
   * returns this tModel's name
   */
   public String getName()
   {   
      return name;
   }
   
   /**
   * writes a lightweight TModel representation
   */
   public void write( IWriter writer ) throws IOException
   {  
      writer = writer.writeElement( "tModelInfo" );
      writer.writeAttribute( "tModelKey", tModelKey );
      writer.writeString( "name", name );
   }

   public void read( IReader reader ) throws IOException
   {
      tModelKey = reader.readAttributeValue( "tModelKey" );
      name = reader.readString( "name" );
   }
}
