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
* Describes a grouping of bindings.
*/
public final class Service implements ISerializable, INamed, ICategorized
{
   /**
    * Keys start as empty strings and the arrays as zero-length, so write() and the binding loops
    * can run on a new Service. Name stays null until it is set or read.
    */
   private String businessKey, serviceKey;
   private String name;
   private Descriptions descriptions = new Descriptions();
   private Binding[] bindings;
   private Category[] categories;

   {
      businessKey = "";
      serviceKey = "";
      bindings = new Binding[0];
      categories = new Category[0];
   }

   /**
   * Creates new Service
   */
   public Service() { }

   /**
   * Creates new Service
   */
   public Service( String name )
   {
      this.name = name;
   }

   /**
    * Copies references, not contents. Both services share the Descriptions object and the Binding
    * objects, so a later setServiceKey on either changes the same bindings.
    */
   public Service( Service service )
   {
      this.businessKey = service.businessKey;
      this.serviceKey = service.serviceKey;
      this.name = service.name;
      this.descriptions = service.descriptions;
      this.bindings = service.bindings;
      this.categories = service.categories;
   }

   /**
   * returns the xml representation of this Service
   */
   public String toString()
   {
      // Writes the full form with complete bindings. An IOException is returned as text instead of
      // being thrown.
      try
      {
         IWriter writer = new LiteralWriter(new Element("Service"));
         write( writer, true );
         return writer.getElement().toString();
      }
      catch ( IOException e )
      {
         return e.toString();
      }
   }

   /**
   * sets the service key
   */
   public void setServiceKey( String serviceKey )
   {
      // Pushes the new key into every binding already held, so each binding's service key matches
      // this service's key.
      this.serviceKey = serviceKey;

      for ( int i=0; i<bindings.length; i++ )
      {
         bindings[i].setServiceKey( serviceKey );
      }
   }

   /**
   * returns the service key
   */
   public String getServiceKey()
   {
      return serviceKey;
   }

   /**
   * sets the service name
   */
   public void setName( String name )
   {
      this.name = name;
   }

   /**
   * returns the service name
   */
   public String getName()
   {
      return name;
   }

   /**
   * sets the business key for this service
   */
   public void setBusinessKey( String businessKey )
   {
      this.businessKey = businessKey;
   }

   /**
   * returns the business key for this service
   */
   public String getBusinessKey()
   {
      return businessKey;
   }

   /**
   * adds the specified binding to this service
   */
   public void addBinding( Binding binding )
   {
      // The binding takes this service's current key before it is appended. A later setServiceKey
      // updates it again.
      binding.setServiceKey( serviceKey );
      bindings = (Binding[]) ArrayUtil.addElement( bindings, binding );
   }

   /**
   * removes the specified binding from this service
   */
   public void removeBinding( Binding binding )
   {
      bindings = (Binding[]) ArrayUtil.removeElement( bindings, binding );
   }

   /**
   * removes the specified binding from this service
   */
   public void removeBinding( String bindingKey )
   {
      // Removes only the first binding whose key matches. bindingKey must not be null. Bindings
      // with a null key never match.
      for ( int i=0; i<bindings.length; i++ )
      {
         if ( bindingKey.equals(bindings[i].getBindingKey()) )
         {
            bindings = (Binding[]) ArrayUtil.removeElementAt( bindings, i );
            return;
         }
      }
   }

   /**
   * returns this services Bindings
   */ 
   public Binding[] getBindings()
   {   
      return bindings;
   }

   /**
   * returns this services specific Binding
   */ 
   public Binding getBinding( String bindingKey )
   {   
      // Returns the first binding with a matching key, or null if none matches. bindingKey must
      // not be null.
      for ( int i=0; i<bindings.length; i++ )
      {
         if ( bindingKey.equals(bindings[i].getBindingKey()) )
         {
            return bindings[i];
         }
      }
      
      return null;
   }

   /**
   * sets the Bindings for this service
   */ 
   public void setBindings( Binding[] bindings )
   {   
      // Unlike addBinding, this stores the array as given and does not set the bindings' service
      // keys. The array must not be null, because the loops and write() read its length.
      this.bindings = bindings;
   }

   /**
   * adds a description to this service
   */
   public void addDescription( Description description )
   {
      descriptions.addDescription( description );
   }

   /**
   * removes a description from this service
   */
   public void removeDescription( String key )
   {
      descriptions.removeDescription( key );
   }

   /**
   * returns the descriptions for this service.
   */
   public Descriptions getDescriptions()
   {
      return descriptions;
   }

   /**
   * sets the descriptions for this service.
   */
   public void setDescriptions( Descriptions descriptions )
   {
      this.descriptions = descriptions;
   }

   /**
   * adds the given category to this Service.
   */
   public void addCategory( Category category )
   {
      categories = (Category[]) ArrayUtil.addElement( categories, category );
   }

   /**
   * removes the given category from this Service.
   */
   public void removeCategory( Category category )
   {
      categories = (Category[]) ArrayUtil.removeElement( categories, category );
   }

   /**
   * returns the categories for this Service.
   */
   public Category[] getCategories()
   {
      return categories;
   }

   /**
   * writes a lightweight Service representation
   */
   public void write( IWriter writer ) throws IOException
   {
      // In the lightweight form each binding is written only as a bindingTemplate element carrying
      // its bindingKey.
      write( writer, false );
   }

   /**
   * writes Service to writer
   */
   public void write( IWriter writer, boolean full ) throws IOException
   {
      // The writer is replaced by the child so the attributes and elements below land inside
      // businessService.
      writer = writer.writeElement( "businessService" );
      writer.writeAttribute( "serviceKey", serviceKey );
      writer.writeAttribute( "businessKey", businessKey );
      writer.writeString( "name", name );
      descriptions.write( writer );

      // The bindingTemplates wrapper is left out when there are no bindings, and categories are
      // left out the same way.
      if ( bindings.length > 0 )
      {
         IWriter bindingsWriter = writer.writeElement( "bindingTemplates" );

         for ( int i=0; i<bindings.length; i++ )
         {
            if ( full )
            {
               bindings[i].write( bindingsWriter );
            }
            else
            {
               bindingsWriter.writeElement("bindingTemplate").
                  writeAttribute( "bindingKey", bindings[i].getBindingKey() );
            }
         }
      }

      if ( categories.length > 0 )
      {
         Category.writeList( writer, categories );
      }
   }

   /**
   * reads a Service from an input stream
   */
   public void read( IReader reader ) throws IOException
   {
      // The keys are read before the bindings, because addBinding stamps each read binding with
      // the serviceKey read here.
      serviceKey = reader.readAttributeValue( "serviceKey" );
      businessKey = reader.readAttributeValue( "businessKey" );
      name = reader.readString( "name" );
      Elements desc = reader.readElements( "description" );
      // Existing descriptions are kept when the input has no description elements.
      if ( desc.hasMoreElements() ) descriptions = new Descriptions(desc);
      Binding[] bindings = (Binding[]) UDDIUtil.readList(reader.getReader("bindingTemplates"),Binding.class);
      // Read bindings are appended to any bindings already held rather than replacing them.
      // Categories, in contrast, are replaced.
      for ( int i=0; i<bindings.length; i++ ) addBinding( bindings[i] );
      categories = (Category[]) UDDIUtil.readList(reader.getReader("categoryBag"),Category.class);
   }
}
