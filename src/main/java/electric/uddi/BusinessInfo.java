/*
 * Carries the short form of a business that searches return, and converts it to and from a
 * businessInfo element. equals compares the key, the name and the service summaries, using
 * ArrayUtil.equals for the two strings.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Arrays;

/**
* Summary information about a Business: its key, name and service summaries.
*/
public final class BusinessInfo implements ISerializable, INamed
{
   private String businessKey;
   private String name;
   private ServiceInfo[] serviceInfos;

   {
      // These defaults give write a key and an empty list to emit before read runs.
      businessKey = "";
      serviceInfos = new ServiceInfo[0];
   }

   /**
   * Creates new BusinessInfo
   */
   public BusinessInfo() { }

   /**
   * returns true if the BusinessInfo objects contain the same entries
   */
   public boolean equals( Object o )
   {
      if ( !(o instanceof BusinessInfo) ) return false;

      BusinessInfo info = (BusinessInfo) o;
      if ( !ArrayUtil.equals( businessKey, info.businessKey ) ) return false;
      if ( !ArrayUtil.equals( name, info.name ) ) return false;

      // Arrays.equals needs the same length and pairwise-equal ServiceInfo entries in order, so
      // the same services in another order are unequal; two null arrays count as equal.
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
      // writer is rebound, so the name and the list become children of businessInfo.
      writer = writer.writeElement( "businessInfo" );
      writer.writeAttribute( "businessKey", businessKey );
      writer.writeString( "name", name );
      // serviceInfos is always written, empty when the business has no services.
      UDDIUtil.writeList( writer, "serviceInfos", serviceInfos );
   }

   /**
   * reads a BusinessInfo from an input stream
   */
   public void read( IReader reader ) throws IOException
   {
      // Every field is replaced, and serviceInfos is read from the same serviceInfos wrapper that
      // write produces.
      businessKey = reader.readAttributeValue( "businessKey" );
      name = reader.readString( "name" );
      serviceInfos = (ServiceInfo[]) UDDIUtil.readList(reader.getReader("serviceInfos"),ServiceInfo.class);
   }
}
