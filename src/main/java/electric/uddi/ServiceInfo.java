package electric.uddi;

import electric.util.INamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
* Summary information about a Service.
*/
public final class ServiceInfo implements ISerializable, INamed
{
   /**
    * Both keys default to empty strings. The name stays null until a constructor or read() sets
    * it.
    */
   private String businessKey, serviceKey;
   private String name;

   {
      businessKey = "";
      serviceKey = "";
   }

   /**
   * Creates new ServiceInfo
   */
   public ServiceInfo() { }

   /**
   * Creates new ServiceInfo
   */
   public ServiceInfo( Service service )
   {
      // Takes a snapshot of the keys and name. Later changes to the service are not reflected
      // here.
      businessKey = service.getBusinessKey();
      serviceKey = service.getServiceKey();
      name = service.getName();
   }

   /**
   * returns the xml representation of this ServiceInfo
   */
   public String toString()
   {
      try
      {
         IWriter writer = new LiteralWriter(new Element("ServiceInfo"));
         write( writer );
         return writer.getElement().toString();
      }
      catch ( IOException e )
      {
         return e.toString();
      }
   }

   /**
   * returns true if the ServiceInfo objects contain the same entries
   */
   public boolean equals( Object o )
   {
      // Any other type, including null, is unequal. Each field is compared with equals, and a null
      // field matches only a null field.
      if ( !(o instanceof ServiceInfo) ) return false;

      ServiceInfo info = (ServiceInfo) o;
      if ( businessKey != null && !businessKey.equals(info.businessKey) ) return false;
      if ( businessKey == null && info.businessKey != null ) return false;
      if ( serviceKey != null && !serviceKey.equals(info.serviceKey) ) return false;
      if ( serviceKey == null && info.serviceKey != null ) return false;
      if ( name != null && !name.equals(info.name) ) return false;
      if ( name == null && info.name != null ) return false;

      return true;
   }

   /**
   * returns the service key
   */
   public String getServiceKey()
   {
      return serviceKey;
   }

   /**
   * returns the service name
   */
   public String getName()
   {
      return name;
   }

   /**
   * returns the business key for this service
   */
   public String getBusinessKey()
   {
      return businessKey;
   }

   /**
   * writes ServiceInfo to writer
   */
   public void write( IWriter writer ) throws IOException
   {
      writer = writer.writeElement( "serviceInfo" );
      writer.writeAttribute( "serviceKey", serviceKey );
      writer.writeAttribute( "businessKey", businessKey );
      // The name is written as the text of a child name element.
      writer.writeElement("name").writeString(name);
   }

   /**
   * reads a ServiceInfo from an input stream
   */
   public void read( IReader reader ) throws IOException
   {
      serviceKey = reader.readAttributeValue( "serviceKey" );
      businessKey = reader.readAttributeValue( "businessKey" );
      name = reader.readString( "name" );
   }
}
