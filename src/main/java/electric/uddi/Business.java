/*
 * Models a UDDI business entity and converts it to and from a businessEntity element. Contacts,
 * services and categories are arrays that each add or remove replaces with the array ArrayUtil
 * returns. The getters return the current arrays themselves. read overwrites every field from the
 * element, so one instance can be filled again.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
* A UDDI businessEntity: a publisher with its contacts and services.
*/
public final class Business implements ISerializable, INamed, ICategorized
{
   /**
    * The key starts as an empty string, which asks the registry for a new key on save, and the
    * arrays as zero-length.
    */
   private String businessKey;
   /**
    * Left null by the no-argument constructor until read sets it; write passes it to writeString
    * as it is.
    */
   private String name;
   /**
    * Starts as an empty Descriptions, so write can always delegate to it.
    */
   private Descriptions descriptions = new Descriptions();
   private Contact[] contacts;
   private Service[] services;
   private Category[] categories;

   {
      // The instance initializer runs before either constructor body, so both constructors start
      // from these defaults.
      businessKey = "";
      contacts = new Contact[0];
      services = new Service[0];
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
   * returns the business key
   */
   public String getBusinessKey()
   {
      return businessKey;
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
   * returns the descriptions for this business
   */
   public Descriptions getDescriptions()
   {
      return descriptions;
   }

   /**
   * adds the given contact to this business
   */
   public void addContact( Contact contact )
   {
      contacts = (Contact[]) ArrayUtil.addElement( contacts, contact );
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
      // The service takes this business's current key before it is appended.
      service.setBusinessKey( businessKey );
      // A service added before read sets the key keeps the key that was in effect when it was
      // added.
      services = (Service[]) ArrayUtil.addElement( services, service );
   }

   /**
   * returns this business's services
   */
   public Service[] getServices()
   {
      return services;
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
      // writer is rebound to the new element, so every following write becomes its child.
      writer = writer.writeElement( "businessEntity" );
      // The key attribute is always written, even before the registry has assigned one.
      writer.writeAttribute( "businessKey", businessKey );

      // Child order is name, descriptions, contacts, businessServices, then categoryBag. Empty
      // lists are left out.
      writer.writeString( "name", name );
      // Called unconditionally; Descriptions decides what an empty set produces.
      descriptions.write( writer );

      if ( contacts.length > 0 )
      {
         // The contacts go inside one contacts wrapper element.
         UDDIUtil.writeList( writer, "contacts", contacts );
      }

      // Services are written in full, bindings included.
      if ( services.length > 0 )
      {
         // All services share the one businessServices wrapper written through servicesWriter.
         IWriter servicesWriter = writer.writeElement( "businessServices" );

         for ( int i=0; i<services.length; i++ )
         {
            services[i].write( servicesWriter, true );
         }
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
      // Assumes the reader is on the businessEntity element itself, the same element write
      // creates.
      businessKey = reader.readAttributeValue( "businessKey" );
      name = reader.readString( "name" );
      Elements desc = reader.readElements( "description" );
      // Existing descriptions are kept when the input has no description elements.
      if ( desc.hasMoreElements() ) descriptions = new Descriptions(desc);
      // Each list is read from the same wrapper element that write uses, and the result replaces
      // the array rather than adding to it.
      contacts = (Contact[]) UDDIUtil.readList(reader.getReader("contacts"),Contact.class);
      services = (Service[]) UDDIUtil.readList(reader.getReader("businessServices"),Service.class);
      categories = (Category[]) UDDIUtil.readList(reader.getReader("categoryBag"),Category.class);
   }
}
