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
import java.util.Arrays;

/**
* Summary information about a Business: its key, name, descriptions and service summaries.
*/
public final class BusinessInfo implements ISerializable, INamed
{
   private String businessKey;
   private String name;
   private Descriptions descriptions = new Descriptions();
   private ServiceInfo[] serviceInfos;

   {
      businessKey = "";
      serviceInfos = new ServiceInfo[0];
   }

   /**
   * Creates new BusinessInfo
   */
   public BusinessInfo() { }

   /**
   * returns the xml representation of this BusinessInfo
   */
   public String toString()
   {
      try
      {
         IWriter writer = new LiteralWriter(new Element("BusinessInfo"));
         write( writer );
         return writer.getElement().toString();
      }
      catch ( IOException e )
      {
         return e.toString();
      }
   }

   /**
   * returns true if the BusinessInfo objects contain the same entries
   */
   public boolean equals( Object o )
   {
      if ( !(o instanceof BusinessInfo) ) return false;

      BusinessInfo info = (BusinessInfo) o;
      if ( !ArrayUtil.equals( businessKey, info.businessKey ) ) return false;
      if ( !ArrayUtil.equals( name, info.name ) ) return false;
      if ( !descriptions.equals( info.descriptions ) ) return false;

      return Arrays.equals( serviceInfos, info.serviceInfos );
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
   * returns the descriptions for this business
   */
   public Descriptions getDescriptions()
   {
      return descriptions;
   }

   /**
   * returns the summaries of this business's services
   */
   public ServiceInfo[] getServiceInfos()
   {
      return serviceInfos;
   }

   /**
   * writes BusinessInfo to writer
   */
   public void write( IWriter writer ) throws IOException
   {
      writer = writer.writeElement( "businessInfo" );
      writer.writeAttribute( "businessKey", businessKey );
      writer.writeString( "name", name );
      descriptions.write( writer );
      // serviceInfos is always written, empty when the business has no services.
      UDDIUtil.writeList( writer, "serviceInfos", serviceInfos );
   }

   /**
   * reads a BusinessInfo from an input stream
   */
   public void read( IReader reader ) throws IOException
   {
      businessKey = reader.readAttributeValue( "businessKey" );
      name = reader.readString( "name" );
      Elements desc = reader.readElements( "description" );
      // Existing descriptions are kept when the input has no description elements.
      if ( desc.hasMoreElements() ) descriptions = new Descriptions(desc);
      serviceInfos = (ServiceInfo[]) UDDIUtil.readList(reader.getReader("serviceInfos"),ServiceInfo.class);
   }
}
