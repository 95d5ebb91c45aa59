/*
 * Turns UDDI inquiry calls into SOAP requests. Each public method builds a literal XML request
 * element and sends it through the shared SOAP reference by way of the UDDIClient passed in. It
 * then maps the reply onto the registry's info or detail classes. The find_* searches start from
 * newFindWriter, which writes the optional qualifier first, add their own criteria, and pass the
 * writer to a per-kind private helper that reads the truncated flag and the info list. The get_*
 * lookups write one key element per requested key and read the reply's children as full entities.
 */
package electric.uddi.client;

import electric.net.soap.SOAPReference;
import electric.net.soap.http.SOAPHTTPReference;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfo;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DiscoveryURL;
import electric.uddi.IInquire;
import electric.uddi.IUDDIConstants;
import electric.uddi.Identifier;
import electric.uddi.Qualifier;
import electric.uddi.RelatedBusinessInfo;
import electric.uddi.RelatedBusinessInfos;
import electric.uddi.Service;
import electric.uddi.ServiceInfo;
import electric.uddi.ServiceInfos;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModelInfo;
import electric.uddi.TModelInfos;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.uddi.UDDIUtil;
import electric.util.XURL;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Inquire interface for UDDI client.
 */
public final class InquireClient
   implements IInquire, IUDDIConstants
{
   /**
    * One SOAP reference, bound to the inquiry URL at construction, serves every call. The version
    * is supplied per call, not stored here.
    */
   private UDDIClient client;
   private SOAPReference reference;


   /**
    * The SOAP reference is built once here from the inquiry URL. The UDDIClient is kept so that
    * every request goes through its invoke.
    */
   public InquireClient( UDDIClient client, XURL url )
   {
      this.client = client;
      this.reference = new SOAPHTTPReference( url );
   }
   
   
   /**
    * Passes each request to the owning UDDIClient together with this client's reference and the
    * caller's version. The reader it returns is what the callers treat as the list or detail
    * element of the reply.
    */
   private IReader invoke( IWriter requestMessage, String version )
      throws UDDIException
   {
      return client.invoke( reference, requestMessage, version );
   }      
   
   
   public BusinessInfos findBusinesses( String name, Qualifier qualifier, String version )
      throws UDDIException
   {
      // Wraps the single name in a one-element array, so it passes checkNames and produces exactly
      // one name element.
      return findBusinessesByNames( new String[]{ name }, qualifier, version );
   }
   
   
   public BusinessInfos findBusinessesByNames( String names[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         // checkNames runs before any XML is built, so an empty or oversized name array fails
         // without a request being sent.
         checkNames( names );
         IWriter writer = newFindWriter( "find_business", qualifier );
         UDDIUtil.writeStringList( writer, "name", names );
         return findBusinesses( writer, version );
      }
      catch (UDDIException e)
      {
         // A UDDIException from checkNames or from the server is rethrown unchanged. Only an
         // IOException from writing or reading is wrapped, with its toString as the message.
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   public BusinessInfos findBusinesses( Identifier identifiers[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newFindWriter( "find_business", qualifier );
         // Identifiers, categories, tModel keys and discovery URLs are each written by the list
         // helper of their own class, after any qualifier that newFindWriter has already placed.
         Identifier.writeList( writer, identifiers );
         return findBusinesses( writer, version );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }

   
   public BusinessInfos findBusinesses( Category categories[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newFindWriter( "find_business", qualifier );
         Category.writeList( writer, categories );
         return findBusinesses( writer, version );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   public BusinessInfos findBusinessesByTModelKeys( String tModelKeys[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newFindWriter( "find_business", qualifier );
         TModel.writeKeyList( writer, tModelKeys );
         return findBusinesses( writer, version );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   public BusinessInfos findBusinesses( DiscoveryURL discoveryURLs[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newFindWriter( "find_business", qualifier );
         DiscoveryURL.writeList( writer, discoveryURLs );
         return findBusinesses( writer, version );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   /**
    * Starts a find_* request. The findQualifiers element, if any, comes first, ahead of the
    * search criteria the caller writes next.
    */
   private IWriter newFindWriter( String name, Qualifier qualifier )
      throws IOException
   {
      IWriter writer = new LiteralWriter( name );

      if ( qualifier != null )
         qualifier.write( writer );

      return writer;
   }
   
   
   private BusinessInfos findBusinesses( IWriter writer, String version )
      throws IOException, UDDIException
   {
      IReader businessListReader = invoke( writer, version );
      // truncated is an attribute of the businessList reply itself. Only the exact string "true"
      // marks the result as truncated. An absent attribute or any other value counts as not
      // truncated, and the literal on the left keeps a null value from throwing.
      boolean truncated = "true".equals( businessListReader.readAttributeValue( "truncated" ) );
      // Reads the businessInfos child and converts each entry into a BusinessInfo. The truncated
      // flag read just above is stored alongside that list.
      IReader businessInfosReader = businessListReader.getReader( "businessInfos" );
      return new BusinessInfos( (BusinessInfo[]) UDDIUtil.readList( businessInfosReader, BusinessInfo.class ), truncated );
   }      
   
   
   public Businesses getBusinesses( String businessKeys[], String version )
      throws UDDIException
   {
      // Each key becomes its own businessKey element, in array order; an empty array sends a
      // request that carries no keys.
      IWriter writer = new LiteralWriter( "get_businessDetail" );

      for (int i=0; i<businessKeys.length; i++)
         writer.writeString( "businessKey", businessKeys[i] );
      
      IReader businessesReader = invoke( writer, version );
      // The reply reader itself is handed to readList, so its children are read directly as
      // Business entries with no wrapper element in between.
      return new Businesses( (Business[]) UDDIUtil.readList( businessesReader, Business.class ) );
   }      
   

   /**
    * Sends get_businessDetailExt. Each businessEntityExt of the reply wraps a businessEntity,
    * which is read as a plain Business; the extensions are not kept.
    */
   public Businesses getBusinessesExtended( String businessKeys[], String version )
      throws UDDIException
   {
      IWriter writer = new LiteralWriter( "get_businessDetailExt" );

      for (int i=0; i<businessKeys.length; i++)
         writer.writeString( "businessKey", businessKeys[i] );
      
      // getReaders yields one reader for each child of the reply, and each of those children is
      // expected to be a businessEntityExt.
      IReader[] extendedReaders = invoke( writer, version ).getReaders();
      IReader[] businessReaders = new IReader[ extendedReaders.length ];

      // Narrows each reader to its businessEntity child, so that the array can be read with the
      // plain Business mapping.
      for (int i=0; i<extendedReaders.length; i++)
         businessReaders[i] = extendedReaders[i].getReader( "businessEntity" );

      return new Businesses( (Business[]) UDDIUtil.readList( businessReaders, Business.class ) );
   }

   
   public RelatedBusinessInfos findRelatedBusinesses( 
      String businessKey, Identifier identifier, Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = new LiteralWriter( "find_relatedBusinesses" );

         // The qualifier is written before the business key and the optional identifier.
         if ( qualifier != null )
            qualifier.write( writer );      

         // Here businessKey is written as a child element, unlike find_service, where the business
         // key goes in as an attribute.
         writer.writeString( "businessKey", businessKey );
                              
         if ( identifier != null )
            identifier.write( writer );
                              
         IReader relatedBusinessesListReader = invoke( writer, version );
         // Same rule as findBusinesses: only the exact string true counts as truncated.
         boolean truncated = "true".equals( relatedBusinessesListReader.readAttributeValue( "truncated" ) );
         IReader relatedBusinessInfosReader = relatedBusinessesListReader.getReader( "relatedBusinessInfos" );
         return new RelatedBusinessInfos( (RelatedBusinessInfo[]) UDDIUtil.readList( relatedBusinessInfosReader, RelatedBusinessInfo.class ), truncated );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   public ServiceInfos findServices( String businessKey, String name, Qualifier qualifier, String version )
      throws UDDIException
   {
      // Wraps the single name in a one-element array so that it goes through checkNames like a
      // multi-name search.
      return findServicesByNames( businessKey, new String[]{ name }, qualifier, version );
   }
   
      
   public ServiceInfos findServicesByNames( String businessKey, String names[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         checkNames( names );
         IWriter writer = newFindWriter( "find_service", qualifier );
         UDDIUtil.writeStringList( writer, "name", names );
         return findServices( businessKey, writer, version );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   public ServiceInfos findServices( 
      String businessKey, Category categories[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newFindWriter( "find_service", qualifier );
         Category.writeList( writer, categories );
         return findServices( businessKey, writer, version );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   public ServiceInfos findServicesByTModelKeys( 
      String businessKey, String tModelKeys[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newFindWriter( "find_service", qualifier );
         TModel.writeKeyList( writer, tModelKeys );
         return findServices( businessKey, writer, version );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   private ServiceInfos findServices( String businessKey, IWriter writer, String version )
      throws IOException, UDDIException
   {
      // The business key is set as an attribute of the find_service element, after the caller has
      // already written the search criteria.
      writer.writeAttribute( "businessKey", businessKey );
      IReader serviceListReader = invoke( writer, version );
      // Same truncated rule as the business searches: only the exact string true counts.
      boolean truncated = "true".equals( serviceListReader.readAttributeValue( "truncated" ) );
      IReader serviceInfosReader = serviceListReader.getReader( "serviceInfos" );
      return new ServiceInfos( (ServiceInfo[]) UDDIUtil.readList( serviceInfosReader, ServiceInfo.class ), truncated );
   }      
            

   public Services getServices( String serviceKeys[], String version )
      throws UDDIException
   {
      IWriter writer = new LiteralWriter( "get_serviceDetail" );

      for (int i=0; i<serviceKeys.length; i++)
         writer.writeString( "serviceKey", serviceKeys[i] );
      
      IReader servicesReader = invoke( writer, version );
      return new Services( (Service[]) UDDIUtil.readList( servicesReader, Service.class ) );
   }      
   
   
   public Bindings findBindings( String serviceKey, String tModelKeys[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = new LiteralWriter( "find_binding" );

         if ( qualifier != null )
            qualifier.write( writer );

         // The serviceKey goes on the find_binding element as an attribute, and the tModel keys
         // follow it as the search criteria.
         writer.writeAttribute( "serviceKey", serviceKey );                           
         TModel.writeKeyList( writer, tModelKeys );
         IReader bindingsReader = invoke( writer, version );
         // The reply is read directly as a list of Binding objects, and no truncated flag is read
         // for bindings.
         return new Bindings( (Binding[]) UDDIUtil.readList( bindingsReader, Binding.class ) );
      } 
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   public Bindings getBindings( String bindingKeys[], String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = new LiteralWriter( "get_bindingDetail" );
   
         // One bindingKey element is written per requested key, in array order.
         for (int i=0; i<bindingKeys.length; i++)
            writer.writeString( "bindingKey", bindingKeys[i] );
      
         IReader bindingsReader = invoke( writer, version );
         return new Bindings( (Binding[]) UDDIUtil.readList( bindingsReader, Binding.class ) );
      } 
      catch (UDDIException e)
      {
         throw e;
      }
   }
   
   
   
   public TModelInfos findTModels( String name, Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newFindWriter( "find_tModel", qualifier );
         // Writes a single name element without calling checkNames, unlike the business and
         // service name searches.
         writer.writeString( "name", name );
         return findTModels( writer, version );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   public TModelInfos findTModels( Identifier identifiers[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newFindWriter( "find_tModel", qualifier );
         Identifier.writeList( writer, identifiers );
         return findTModels( writer, version );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }   
   
   
   public TModelInfos findTModels( Category categories[], Qualifier qualifier, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newFindWriter( "find_tModel", qualifier );
         Category.writeList( writer, categories );
         return findTModels( writer, version );
      }
      catch (UDDIException e)
      {
         throw e;
      }
      catch (IOException e)
      {
         throw new UDDIException( e.toString() );
      }
   }
   
   
   private TModelInfos findTModels( IWriter writer, String version )
      throws IOException, UDDIException
   {
      IReader tModelListReader = invoke( writer, version );
      IReader tModelInfosReader = tModelListReader.getReader( "tModelInfos" );
      // A reply with no tModelInfos child returns an empty TModelInfos instead of reaching
      // readList, and the truncated attribute is not read in that case.
      if ( tModelInfosReader == null)
         return new TModelInfos();
      
      boolean truncated = "true".equals( tModelListReader.readAttributeValue( "truncated" ) );
      return new TModelInfos( (TModelInfo[]) UDDIUtil.readList( tModelInfosReader, TModelInfo.class ), truncated );
   }
         
   
   public TModels getTModels( String tModelKeys[], String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = new LiteralWriter( "get_tModelDetail" );
         
         // One tModelKey element is written per requested key; the reply's children are then read
         // directly as TModel entries.
         for (int i=0; i<tModelKeys.length; i++)
            writer.writeString( "tModelKey", tModelKeys[i] );
         
         IReader tModelsReader = invoke( writer, version );
         return new TModels( (TModel[]) UDDIUtil.readList( tModelsReader, TModel.class ) );
      } 
      catch (UDDIException e)
      {
         throw e;
      }
   }
   
   
   /**
    * An empty array fails with E_unsupported, and an array longer than UDDI_MAX_NAMES fails with
    * E_tooManyOptions. For example, two names pass, while zero names fail before any request is
    * written.
    */
   private void checkNames( String names[] )
      throws UDDIException
   {
      // at least one and at most five names per request
      if ( names.length == 0 )
         throw new UDDIException( E_unsupported );
      if ( names.length > UDDI_MAX_NAMES )
         throw new UDDIException( E_tooManyOptions );
   }
}
