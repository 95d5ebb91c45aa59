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
* A UDDI businessEntity: a publisher with its contacts and services.
*/
public final class Business implements ISerializable, INamed, ICategorized
{
   /**
    * The key starts as an empty string, which asks the registry for a new key on save, and the
    * arrays as zero-length. operator and authorizedName are filled in by the registry.
    */
   private String businessKey;
   private String operator, authorizedName;
   private String name;
   private Descriptions descriptions = new Descriptions();
   private DiscoveryURL[] discoveryURLs;
   private Contact[] contacts;
   private Service[] services;
   private Identifier[] identifiers;
   private Category[] categories;

   {
      businessKey = "";
      discoveryURLs = new DiscoveryURL[0];
      contacts = new Contact[0];
      services = new Service[0];
      identifiers = new Identifier[0];
      categories = new Category[0];
   }

   /**
   * Creates new Business
   */
   public Business() { }

   /**
   * Creates new Business
   */
   public Business( String name )
   {
      this.name = name;
   }

   /**
   * returns the xml representation of this Business
   */
   public String toString()
   {
      try
      {
         IWriter writer = new LiteralWriter(new Element("Business"));
         write( writer );
         return writer.getElement().toString();
      }
      catch ( IOException e )
      {
         return e.toString();
      }
   }

   /**
   * sets the business key
   */
   public void setBusinessKey( String businessKey )
   {
      // Pushes the new key into every service already held, so each service's business key
      // matches this business's key.
      this.businessKey = businessKey;

      for ( int i=0; i<services.length; i++ )
      {
         services[i].setBusinessKey( businessKey );
      }
   }

   /**
   * returns the business key
   */
   public String getBusinessKey()
   {
      return businessKey;
   }

   /**
   * sets the name of the operator that holds this business
   */
   public void setOperator( String operator )
   {
      this.operator = operator;
   }

   /**
   * returns the name of the operator that holds this business
   */
   public String getOperator()
   {
      return operator;
   }

   /**
   * sets the name of the publisher of this business
   */
   public void setAuthorizedName( String authorizedName )
   {
      this.authorizedName = authorizedName;
   }

   /**
   * returns the name of the publisher of this business
   */
   public String getAuthorizedName()
   {
      return authorizedName;
   }

   /**
   * sets the business name
   */
   public void setName( String name )
   {
      this.name = name;
   }

   /**
   * returns the business name
   */
   public String getName()
   {
      return name;
   }

   /**
   * adds a description to this business
   */
   public void addDescription( Description description )
   {
      descriptions.addDescription( description );
   }

   /**
   * removes a description from this business
   */
   public void removeDescription( String language )
   {
      descriptions.removeDescription( language );
   }

   /**
   * returns the descriptions for this business
   */
   public Descriptions getDescriptions()
   {
      return descriptions;
   }

   /**
   * sets the descriptions for this business
   */
   public void setDescriptions( Descriptions descriptions )
   {
      this.descriptions = descriptions;
   }

   /**
   * adds the given discovery URL to this business
   */
   public void addDiscoveryURL( DiscoveryURL discoveryURL )
   {
      discoveryURLs = (DiscoveryURL[]) ArrayUtil.addElement( discoveryURLs, discoveryURL );
   }

   /**
   * removes the given discovery URL from this business
   */
   public void removeDiscoveryURL( DiscoveryURL discoveryURL )
   {
      discoveryURLs = (DiscoveryURL[]) ArrayUtil.removeElement( discoveryURLs, discoveryURL );
   }

   /**
   * returns the discovery URLs for this business
   */
   public DiscoveryURL[] getDiscoveryURLs()
   {
      return discoveryURLs;
   }

   /**
   * adds the given contact to this business
   */
   public void addContact( Contact contact )
   {
      contacts = (Contact[]) ArrayUtil.addElement( contacts, contact );
   }

   /**
   * removes the given contact from this business
   */
   public void removeContact( Contact contact )
   {
      contacts = (Contact[]) ArrayUtil.removeElement( contacts, contact );
   }

   /**
   * returns the contacts for this business
   */
   public Contact[] getContacts()
   {
      return contacts;
   }

   /**
   * adds the specified service to this business
   */
   public void addService( Service service )
   {
      // The service takes this business's current key before it is appended. A later
      // setBusinessKey updates it again.
      service.setBusinessKey( businessKey );
      services = (Service[]) ArrayUtil.addElement( services, service );
   }

   /**
   * removes the specified service from this business
   */
   public void removeService( Service service )
   {
      services = (Service[]) ArrayUtil.removeElement( services, service );
   }

   /**
   * returns this business's services
   */
   public Service[] getServices()
   {
      return services;
   }

   /**
   * adds the given identifier to this business
   */
   public void addIdentifier( Identifier identifier )
   {
      identifiers = (Identifier[]) ArrayUtil.addElement( identifiers, identifier );
   }

   /**
   * removes the given identifier from this business
   */
   public void removeIdentifier( Identifier identifier )
   {
      identifiers = (Identifier[]) ArrayUtil.removeElement( identifiers, identifier );
   }

   /**
   * returns the identifiers for this business
   */
   public Identifier[] getIdentifiers()
   {
      return identifiers;
   }

   /**
   * adds the given category to this business
   */
   public void addCategory( Category category )
   {
      categories = (Category[]) ArrayUtil.addElement( categories, category );
   }

   /**
   * removes the given category from this business
   */
   public void removeCategory( Category category )
   {
      categories = (Category[]) ArrayUtil.removeElement( categories, category );
   }

   /**
   * returns the categories for this business
   */
   public Category[] getCategories()
   {
      return categories;
   }

   /**
   * writes Business to writer
   */
   public void write( IWriter writer ) throws IOException
   {
      writer = writer.writeElement( "businessEntity" );
      writer.writeAttribute( "businessKey", businessKey );

      if ( operator != null )
      {
         writer.writeAttribute( "operator", operator );
      }

      if ( authorizedName != null )
      {
         writer.writeAttribute( "authorizedName", authorizedName );
      }

      // Child order is discoveryURLs, name, descriptions, contacts, businessServices,
      // identifierBag, then categoryBag. Empty lists are left out.
      if ( discoveryURLs.length > 0 )
      {
         DiscoveryURL.writeList( writer, discoveryURLs );
      }

      writer.writeString( "name", name );
      descriptions.write( writer );

      if ( contacts.length > 0 )
      {
         UDDIUtil.writeList( writer, "contacts", contacts );
      }

      // Services are written in full, bindings included.
      if ( services.length > 0 )
      {
         IWriter servicesWriter = writer.writeElement( "businessServices" );

         for ( int i=0; i<services.length; i++ )
         {
            services[i].write( servicesWriter, true );
         }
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
   * reads a Business from an input stream
   */
   public void read( IReader reader ) throws IOException
   {
      businessKey = reader.readAttributeValue( "businessKey" );
      operator = reader.readAttributeValue( "operator" );
      authorizedName = reader.readAttributeValue( "authorizedName" );
      discoveryURLs = (DiscoveryURL[]) UDDIUtil.readList(reader.getReader("discoveryURLs"),DiscoveryURL.class);
      name = reader.readString( "name" );
      Elements desc = reader.readElements( "description" );
      // Existing descriptions are kept when the input has no description elements.
      if ( desc.hasMoreElements() ) descriptions = new Descriptions(desc);
      contacts = (Contact[]) UDDIUtil.readList(reader.getReader("contacts"),Contact.class);
      services = (Service[]) UDDIUtil.readList(reader.getReader("businessServices"),Service.class);
      identifiers = Identifier.readList( reader.getReader( "identifierBag" ) );
      categories = (Category[]) UDDIUtil.readList(reader.getReader("categoryBag"),Category.class);
   }
}
