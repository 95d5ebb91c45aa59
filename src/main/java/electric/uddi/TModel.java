package electric.uddi;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
* A UDDI tModel: a named technical specification or taxonomy that bindings and keyed references
* point to by its key.
*/
public final class TModel implements ISerializable, INamed, ICategorized
{
   /**
    * The key starts as an empty string, which asks the registry for a new key on save.
    */
   private String tModelKey;
   private String name;
   private Category[] categories;

   {
      tModelKey = "";
      categories = new Category[0];
   }

   /**
   * Creates new TModel
   */
   public TModel() { }

   /**
   * Creates new TModel
   */
   public TModel( String name )
   {
      this.name = name;
   }

   /**
   * returns the tModel key
   */
   public String getTModelKey()
   {
      return tModelKey;
   }

   /**
   * returns the tModel name
   */
   public String getName()
   {
      return name;
   }

   /**
   * adds the given category to this tModel
   */
   public void addCategory( Category category )
   {
      categories = (Category[]) ArrayUtil.addElement( categories, category );
   }

   /**
   * removes the given category from this tModel
   */
   public void removeCategory( Category category )
   {
      categories = (Category[]) ArrayUtil.removeElement( categories, category );
   }

   /**
   * returns the categories for this tModel
   */
   public Category[] getCategories()
   {
      return categories;
   }

   /**
   * writes TModel to writer
   */
   public void write( IWriter writer ) throws IOException
   {
      writer = writer.writeElement( "tModel" );
      writer.writeAttribute( "tModelKey", tModelKey );
      writer.writeString( "name", name );

      // The categoryBag is left out when empty.
      if ( categories.length > 0 )
      {
         Category.writeList( writer, categories );
      }
   }

   /**
   * reads a TModel from an input stream
   */
   public void read( IReader reader ) throws IOException
   {
      tModelKey = reader.readAttributeValue( "tModelKey" );
      name = reader.readString( "name" );
      categories = (Category[]) UDDIUtil.readList(reader.getReader("categoryBag"),Category.class);
   }

   /**
   * writes the keys as the tModelKey children of one tModelBag element
   */
   public static void writeKeyList( IWriter writer, String[] tModelKeys ) throws IOException
   {
      UDDIUtil.writeStringList( writer.writeElement( "tModelBag" ), "tModelKey", tModelKeys );
   }
}
