package electric.uddi;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
* A UDDI tModel: a named technical specification or taxonomy that bindings and keyed references
* point to by its key.
*/
public final class TModel implements ISerializable, INamed, ICategorized
{
   /**
    * The key starts as an empty string, which asks the registry for a new key on save. operator,
    * authorizedName and the overview stay null until set or read.
    */
   private String tModelKey;
   private String operator, authorizedName;
   private String name;
   private Descriptions descriptions = new Descriptions();
   private Overview overview;
   private Identifier[] identifiers;
   private Category[] categories;

   {
      tModelKey = "";
      identifiers = new Identifier[0];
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
   * returns the xml representation of this TModel
   */
   public String toString()
   {
      try
      {
         IWriter writer = new LiteralWriter(new Element("TModel"));
         write( writer );
         return writer.getElement().toString();
      }
      catch ( IOException e )
      {
         return e.toString();
      }
   }

   /**
   * sets the tModel key
   */
   public void setTModelKey( String tModelKey )
   {
      this.tModelKey = tModelKey;
   }

   /**
   * returns the tModel key
   */
   public String getTModelKey()
   {
      return tModelKey;
   }

   /**
   * sets the name of the operator that holds this tModel
   */
   public void setOperator( String operator )
   {
      this.operator = operator;
   }

   /**
   * returns the name of the operator that holds this tModel
   */
   public String getOperator()
   {
      return operator;
   }

   /**
   * sets the name of the publisher of this tModel
   */
   public void setAuthorizedName( String authorizedName )
   {
      this.authorizedName = authorizedName;
   }

   /**
   * returns the name of the publisher of this tModel
   */
   public String getAuthorizedName()
   {
      return authorizedName;
   }

   /**
   * sets the tModel name
   */
   public void setName( String name )
   {
      this.name = name;
   }

   /**
   * returns the tModel name
   */
   public String getName()
   {
      return name;
   }

   /**
   * adds a description to this tModel
   */
   public void addDescription( Description description )
   {
      descriptions.addDescription( description );
   }

   /**
   * removes a description from this tModel
   */
   public void removeDescription( String language )
   {
      descriptions.removeDescription( language );
   }

   /**
   * returns the descriptions for this tModel
   */
   public Descriptions getDescriptions()
   {
      return descriptions;
   }

   /**
   * sets the descriptions for this tModel
   */
   public void setDescriptions( Descriptions descriptions )
   {
      this.descriptions = descriptions;
   }

   /**
   * sets the overview document of this tModel
   */
   public void setOverview( Overview overview )
   {
      this.overview = overview;
   }

   /**
   * returns the overview document of this tModel
   */
   public Overview getOverview()
   {
      return overview;
   }

   /**
   * adds the given identifier to this tModel
   */
   public void addIdentifier( Identifier identifier )
   {
      identifiers = (Identifier[]) ArrayUtil.addElement( identifiers, identifier );
   }

   /**
   * removes the given identifier from this tModel
   */
   public void removeIdentifier( Identifier identifier )
   {
      identifiers = (Identifier[]) ArrayUtil.removeElement( identifiers, identifier );
   }

   /**
   * returns the identifiers for this tModel
   */
   public Identifier[] getIdentifiers()
   {
      return identifiers;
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

      if ( operator != null )
      {
         writer.writeAttribute( "operator", operator );
      }

      if ( authorizedName != null )
      {
         writer.writeAttribute( "authorizedName", authorizedName );
      }

      // Child order is name, descriptions, overviewDoc, identifierBag, then categoryBag. The
      // optional parts are left out when unset or empty.
      writer.writeString( "name", name );
      descriptions.write( writer );

      if ( overview != null )
      {
         overview.write( writer );
      }

      if ( identifiers.length > 0 )
      {
         Identifier.writeList( writer, identifiers );
      }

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
      operator = reader.readAttributeValue( "operator" );
      authorizedName = reader.readAttributeValue( "authorizedName" );
      name = reader.readString( "name" );
      Elements desc = reader.readElements( "description" );
      // Existing descriptions are kept when the input has no description elements.
      if ( desc.hasMoreElements() ) descriptions = new Descriptions(desc);

      IReader overviewReader = reader.getReader( "overviewDoc" );
      if ( overviewReader != null )
      {
         overview = new Overview();
         overview.read( overviewReader );
      }

      identifiers = Identifier.readList( reader.getReader( "identifierBag" ) );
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
