package electric.uddi;

import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Refers to a tModel by key, with optional instance details: descriptions, an overview and
 * parameters.
 */
public final class TModelInstance implements ISerializable 
{
   private String tModelKey;
   private Descriptions descriptions;
   private Descriptions instanceDescriptions;
   private Overview instanceOverview;
   private String instanceParms;

   {
      // Both collections start empty so write() can call them without null checks, while overview
      // and parms stay null.
      descriptions = new Descriptions();
      instanceDescriptions = new Descriptions();
   }

   /**
   * Creates new TModelInstance
   */
   public TModelInstance() { }

   /**
   * Creates new TModelInstance
   */
   public TModelInstance( String tModelKey )
   {
      this.tModelKey = tModelKey;
   }

   /**
   * returns a string representation of TModelInstances
   */
   public String toString()
   {
      // Shows only the key, unlike the other classes here, whose toString serializes the whole
      // object to XML.
      return "TModelInstance( " + "tModelKey: " + tModelKey + " )";
   }

   /**
   * sets the Key of this TModelInstance
   */
   public void setTModelKey( String tModelKey )
   {
      this.tModelKey = tModelKey;
   }

   /**
   * returns the Key of this TModelInstance
   */
   public String getTModelKey()
   {
      return tModelKey;
   }

   /**
   * adds a description to this tModelInstanceInfo
   */
   public void addDescription( Description description )
   {
      descriptions.addDescription( description );
   }

   /**
   * removes a description from this tModelInstanceInfo.
   */
   public void removeDescription( String key )
   {
      descriptions.removeDescription( key );
   }

   /**
   * returns the descriptions for this tModelInstanceInfo.
   */
   public Descriptions getDescriptions()
   {
      return descriptions;
   }

   /**
   * sets the descriptions for this tModelInstanceInfo.
   */
   public void setDescriptions( Descriptions descriptions )
   {
      this.descriptions = descriptions;
   }   

   /**
   * adds a description to this tModelInstance.
   */
   public void addInstanceDescription( Description description )
   {
      instanceDescriptions.addDescription( description );
   }

   /**
   * returns the instance descriptions for this tModelInstanceInfo.
   */
   public Descriptions getInstanceDescriptions()
   {
      return instanceDescriptions;
   }

   /**
   * sets the instance overview for this tModelInstanceInfo.
   */
   public void setInstanceOverview( Overview instanceOverview )
   {
      this.instanceOverview = instanceOverview;
   }

   /**
   * returns the instance overview for this tModelInstanceInfo.
   */
   public Overview getInstanceOverview()
   {
      return instanceOverview;
   }

   /**
   * sets the instance parameters for this tModelInstanceInfo.
   */
   public void setInstanceParms( String instanceParms )
   {   
      this.instanceParms = instanceParms;
   }   
   
   /**
   * returns the instance parameters for this tModelInstanceInfo.
   */
   public String getInstanceParms()
   {
      return instanceParms;
   }   

   /**
   * writes TModelInstance to writer
   */
   public void write( IWriter writer ) throws IOException
   {
      writer = writer.writeElement( "tModelInstanceInfo" );
      writer.writeAttribute( "tModelKey", tModelKey );
      descriptions.write( writer );

      // The instanceDetails element is written only when it would have content. With no instance
      // descriptions, no overview and no parms, it is omitted.
      if ( instanceDescriptions.size() > 0 || instanceOverview != null || instanceParms != null )
      {
         IWriter details = writer.writeElement( "instanceDetails" );
         instanceDescriptions.write( details );
         if ( instanceOverview != null ) instanceOverview.write( details );
         if ( instanceParms != null ) details.writeString( "instanceParms", instanceParms );
      }
   }

   /**
   * reads a TModelInstance from an input stream
   */
   public void read( IReader reader ) throws IOException
   {
      tModelKey = reader.readAttributeValue( "tModelKey" );
      Elements desc = reader.readElements( "description" );
      // Existing descriptions are kept when the input has no description elements.
      if ( desc.hasMoreElements() ) descriptions = new Descriptions(desc);

      IReader instance = reader.getReader( "instanceDetails" );
      // When instanceDetails is absent, the instance descriptions, overview and parms keep their
      // current values.
      if ( instance != null )
      {
         desc = instance.readElements( "description" );
         if ( desc.hasMoreElements() ) instanceDescriptions = new Descriptions(desc);
         // A new Overview is created only when an overviewDoc element is present. Otherwise the
         // existing one is kept.
         IReader overview = instance.getReader( "overviewDoc" );
         if ( overview != null )
         {
            instanceOverview = new Overview();
            instanceOverview.read( overview );
         }
         instanceParms = instance.readString( "instanceParms" );
      }
   }
}
