/*
 * A client for a UDDI registry: each public method forwards to an inquiry or a publish endpoint
 * and passes a protocol version constant. UDDI_V2 is used for related businesses and assertions,
 * and UDDI_V1 for everything else. Each endpoint is set up once in the constructor. It is either
 * an object found in the in-process Registry, when the URL maps to a local server path, or an
 * InquireClient or PublishClient that is given this client and can send requests through invoke.
 * Publish calls share one authorization token, which is fetched lazily with the stored user and
 * password. Single-item methods wrap their argument in a one-element array and return element 0 of
 * the result list.
 */
package electric.uddi.client;

import electric.net.soap.ISOAPConstants;
import electric.net.soap.SOAPMessage;
import electric.net.soap.SOAPOperation;
import electric.net.soap.SOAPReference;
import electric.registry.Registry;
import electric.server.Servers;
import electric.uddi.Assertion;
import electric.uddi.AssertionStatus;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DiscoveryURL;
import electric.uddi.IInquire;
import electric.uddi.IInquireHolder;
import electric.uddi.IPublish;
import electric.uddi.IPublishHolder;
import electric.uddi.IUDDI;
import electric.uddi.IUDDIConstants;
import electric.uddi.Identifier;
import electric.uddi.Qualifier;
import electric.uddi.Registered;
import electric.uddi.RelatedBusinessInfos;
import electric.uddi.Service;
import electric.uddi.ServiceInfos;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModelInfos;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.uddi.UDDIUtil;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;

public final class UDDIClient implements IUDDI, IUDDIConstants, ISOAPConstants
{
   /**
    * Shared by every instance and set as the operation on each message built in invoke, so all
    * requests carry UDDI_SOAP_ACTION.
    */
   private static final SOAPOperation UDDI_OPERATION = new SOAPOperation(UDDI_SOAP_ACTION);

   /**
    * Read only by the private getAuthorization when no token is cached yet; both are null when an
    * inquiry-only constructor is used.
    */
   private String user, password;
   /**
    * Left null when the constructor gets no inquiry URL, so the find and get methods need a client
    * built with one.
    */
   private IInquire inquire;
   /**
    * Left null when no publish URL is given, so the save, delete, authorization, registered and
    * assertion methods need a client built with one.
    */
   private IPublish publish;
   /**
    * Cached token reused by every publish call; null until the first such call and reset to null
    * by discardAuthorization.
    */
   private Authorization authorization;
   /**
    * Attached to every SOAP message in invoke, so any settings placed in it apply to all remote
    * calls of this client.
    */
   private Context context;

   /**
    * Inquiry-only client with a fresh Context; user, password and the publish endpoint stay null.
    */
   public UDDIClient( String inquireURL ) throws UDDIException
   {
      this( inquireURL, new Context() );
   }

   /**
    * Delegates with null publish URL and credentials, so only inquiry methods are usable.
    */
   public UDDIClient( String inquireURL, Context context ) throws UDDIException
   {
      this( inquireURL, null, null, null, context );
   }

   /**
    * Full client with a fresh Context.
    */
   public UDDIClient( String inquireURL, String publishURL, String user, String password ) throws UDDIException
   {
      this( inquireURL, publishURL, user, password, new Context() );
   }

   public UDDIClient( String inquireURL, String publishURL, String user, String password, Context context ) throws UDDIException
   {
      // Context is stored before the endpoints are created, so it is already in place when a
      // remote endpoint first calls invoke.
      this.context = context;
      
      // A null URL skips endpoint setup rather than failing, which leaves that side of the client
      // unusable.
      if ( inquireURL != null )
         setInquireURL( inquireURL );
      
      if ( publishURL != null )
         setPublishURL( publishURL );

      this.user = user;
      this.password = password;
   }
   
   private void setInquireURL( String url ) throws UDDIException
   {
      try
      {
         // Any exception in this block, including a bad URL or a registry entry that is missing or
         // of the wrong type, ends up as a UDDIException.
         XURL xurl = new XURL( url );
         String localPath = Servers.getLocalPath( xurl );
         // A non-null local path means the endpoint is served in this process, so the registered
         // object's IInquire is called directly and no SOAP request is sent.
         if ( localPath != null )
            inquire = ((IInquireHolder)Registry.get( localPath )).getIInquire();
         else
            inquire = new InquireClient( this, xurl );
      }
      catch ( Exception e )
      {
         // The original exception's message is kept but its type and stack trace are dropped; the
         // error is always tagged UDDI_V2, whatever version later calls use.
         throw new UDDIException( e.getMessage(), UDDI_V2 );
      }
   }
   
   /**
    * Same resolution as setInquireURL but for the publish endpoint, casting the registry entry to
    * IPublishHolder.
    */
   private void setPublishURL( String url ) throws UDDIException
   {
      try
      {
         XURL xurl = new XURL( url );
         String localPath = Servers.getLocalPath( xurl );
         if ( localPath != null )
            publish = ((IPublishHolder)Registry.get( localPath )).getIPublish();
         else
            publish = new PublishClient( this, xurl );
      }
      catch ( Exception e )
      {
         throw new UDDIException( e.getMessage(), UDDI_V2 );
      }
   }

   /**
    * Sends one request and returns a reader over the reply. The writer's content is wrapped in an
    * envelope for the given version, the message is sent to reference, and the envelope is
    * unwrapped again. A fault reply becomes a UDDIException built from the fault envelope; any
    * other reply is read with a LiteralReader.
    */
   IReader invoke( SOAPReference reference, IWriter writer, String version ) throws UDDIException
   {
      try
      {
         SOAPMessage message = new SOAPMessage();
         message.setEnvelope( UDDIUtil.wrap( writer, null, version ) );
         message.setContext( context );
         message.setOperation( UDDI_OPERATION );
         
         // The check avoids building the large request string when SOAP_EVENT logging is off; the
         // response is logged the same way.
         if ( Log.isLogging( SOAP_EVENT ) )
            Log.log( SOAP_EVENT, "request to "+reference+"\n"+message+"\n" );
         
         // The reply replaces the request in message, so the later isFault check and unwrap apply
         // to the response.
         message = reference.invoke( message );
         
         if ( Log.isLogging( SOAP_EVENT ) )
            Log.log( SOAP_EVENT, "response from "+reference+"\n"+message+"\n" );
         
         // Unwrapped before the fault check because both outcomes use the envelope element.
         Element envelope = UDDIUtil.unwrap( message );
         if ( message.isFault() )
            throw new UDDIException( envelope, version );
         else
            return new LiteralReader( envelope );
      }
      catch ( UDDIException e )
      {
         // Rethrown unchanged so the fault exception built above is not wrapped a second time by
         // the generic catch below.
         throw e;
      }
      catch( Exception e )
      {
         // Transport, parsing and other failures are wrapped with the version of this request.
         throw new UDDIException( e, version );
      }
   }
   
   /**
    * The single name becomes a one-element array, so a name search and a multi-name search use the
    * same inquiry call.
    */
   public BusinessInfos findBusinesses( String name, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findBusinessesByNames( new String[]{ name }, qualifier, UDDI_V1 );
   }

   public BusinessInfos findBusinessesByNames( String[] names, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findBusinessesByNames( names, qualifier, UDDI_V1 );
   }

   public BusinessInfos findBusinesses( Identifier[] identifiers, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findBusinesses( identifiers, qualifier, UDDI_V1 );
   }

   public BusinessInfos findBusinesses( Category[] categories, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findBusinesses( categories, qualifier, UDDI_V1 );
   }

   public BusinessInfos findBusinessesByTModelKeys( String[] tModelKeys, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findBusinessesByTModelKeys( tModelKeys, qualifier, UDDI_V1 );
   }

   public BusinessInfos findBusinesses( DiscoveryURL[] urls, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findBusinesses( urls, qualifier, UDDI_V1 );
   }

   public Businesses getBusinesses( String[] businessKeys ) throws UDDIException
   {
      return inquire.getBusinesses( businessKeys, UDDI_V1 );
   }

   public Business getBusiness( String businessKey ) throws UDDIException
   {
      // Returns the first entry of the returned list, which for a one-key request is the business
      // for that key.
      return getBusinesses( new String[]{ businessKey } ).list[0];
   }

   public Businesses getBusinessesExtended( String[] businessKeys ) throws UDDIException
   {
      return inquire.getBusinessesExtended( businessKeys, UDDI_V1 );
   }

   public Business getBusinessExtended( String businessKey ) throws UDDIException
   {
      return getBusinessesExtended( new String[]{ businessKey } ).list[0];
   }

   public Businesses saveBusinesses( Business[] businesses ) throws UDDIException
   {
      // The token is fetched or taken from the cache before forwarding, so if fetching it fails no
      // save is attempted.
      return publish.saveBusinesses( businesses, getAuthorization(), UDDI_V1 );
   }

   public Business saveBusiness( Business business ) throws UDDIException
   {
      return saveBusinesses( new Business[]{ business } ).list[0];
   }

   /**
    * Variant taking raw XML strings instead of Business objects; the token is handled the same
    * way.
    */
   public Businesses saveBusinesses( String[] xml ) throws UDDIException
   {
      return publish.saveBusinesses( xml, getAuthorization(), UDDI_V1 );
   }

   public Business saveBusiness( String xml ) throws UDDIException
   {
      // Wraps one XML string in an array and returns the first saved business.
      return saveBusinesses( new String[]{ xml } ).list[0];
   }

   public void deleteBusinesses( String[] businessKeys ) throws UDDIException
   {
      publish.deleteBusinesses( businessKeys, getAuthorization(), UDDI_V1 );
   }

   public void deleteBusiness( String businessKey ) throws UDDIException
   {
      // One key wrapped in an array; there is no return value to unwrap.
      deleteBusinesses( new String[]{ businessKey } );
   }

   public RelatedBusinessInfos findRelatedBusinesses( String businessKey, Identifier identifier, Qualifier qualifier ) throws UDDIException
   {
      // The only inquiry method here sent as UDDI_V2.
      return inquire.findRelatedBusinesses( businessKey, identifier, qualifier, UDDI_V2 );
   }

   public ServiceInfos findServices( String businessKey, String name, Qualifier qualifier ) throws UDDIException
   {
      // Same single-name wrapping as findBusinesses, scoped to businessKey.
      return inquire.findServicesByNames( businessKey, new String[]{ name }, qualifier, UDDI_V1 );
   }

   public ServiceInfos findServicesByNames( String businessKey, String[] names, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findServicesByNames( businessKey, names, qualifier, UDDI_V1 );
   }

   public ServiceInfos findServices( String businessKey, Category[] categories, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findServices( businessKey, categories, qualifier, UDDI_V1 );
   }

   public ServiceInfos findServicesByTModelKeys( String businessKey, String[] tModelKeys, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findServicesByTModelKeys( businessKey, tModelKeys, qualifier, UDDI_V1 );
   }

   public Services getServices( String[] serviceKeys ) throws UDDIException
   {
      return inquire.getServices( serviceKeys, UDDI_V1 );
   }

   public Service getService( String serviceKey ) throws UDDIException
   {
      // Single-key lookup returning element 0, as in getBusiness.
      return getServices( new String[]{ serviceKey } ).list[0];
   }

   public Services saveServices( Service[] services ) throws UDDIException
   {
      return publish.saveServices( services, getAuthorization(), UDDI_V1 );
   }

   public Service saveService( Service service ) throws UDDIException
   {
      return saveServices( new Service[]{ service } ).list[0];
   }

   public void deleteServices( String[] serviceKeys ) throws UDDIException
   {
      publish.deleteServices( serviceKeys, getAuthorization(), UDDI_V1 );
   }

   public void deleteService( String serviceKey ) throws UDDIException
   {
      deleteServices( new String[]{ serviceKey } );
   }

   public Bindings findBindings( String serviceKey, String[] tModelKeys, Qualifier qualifier ) throws UDDIException
   {
      // Binding searches take tModel keys scoped to one service key and are passed through
      // unchanged.
      return inquire.findBindings( serviceKey, tModelKeys, qualifier, UDDI_V1 );
   }

   public Bindings getBindings( String[] bindingKeys ) throws UDDIException
   {
      return inquire.getBindings( bindingKeys, UDDI_V1 );
   }

   public Binding getBinding( String bindingKey ) throws UDDIException
   {
      return getBindings( new String[]{ bindingKey } ).list[0];
   }

   public Bindings saveBindings( Binding[] bindings ) throws UDDIException
   {
      return publish.saveBindings( bindings, getAuthorization(), UDDI_V1 );
   }

   public Binding saveBinding( Binding binding ) throws UDDIException
   {
      return saveBindings( new Binding[]{ binding } ).list[0];
   }

   public void deleteBindings( String[] bindingKeys ) throws UDDIException
   {
      publish.deleteBindings( bindingKeys, getAuthorization(), UDDI_V1 );
   }

   public void deleteBinding( String bindingKey ) throws UDDIException
   {
      deleteBindings( new String[]{ bindingKey } );
   }

   public TModelInfos findTModels( String name, Qualifier qualifier ) throws UDDIException
   {
      // Unlike the business and service name searches, the single name is passed through without
      // wrapping in an array.
      return inquire.findTModels( name, qualifier, UDDI_V1 );
   }

   public TModelInfos findTModels( Identifier[] identifiers, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findTModels( identifiers, qualifier, UDDI_V1 );
   }

   public TModelInfos findTModels( Category[] categories, Qualifier qualifier ) throws UDDIException
   {
      return inquire.findTModels( categories, qualifier, UDDI_V1 );
   }

   public TModels getTModels( String[] tModelKeys ) throws UDDIException
   {
      return inquire.getTModels( tModelKeys, UDDI_V1 );
   }

   public TModel getTModel( String modelKey ) throws UDDIException
   {
      // Single-key lookup returning element 0 of the returned TModels list.
      return getTModels( new String[]{ modelKey } ).list[0];
   }

   public TModels saveTModels( TModel[] tModels ) throws UDDIException
   {
      return publish.saveTModels( tModels, getAuthorization(), UDDI_V1 );
   }

   public TModel saveTModel( TModel tModel ) throws UDDIException
   {
      return saveTModels( new TModel[]{ tModel } ).list[0];
   }

   public TModels saveTModels( String[] xml ) throws UDDIException
   {
      return publish.saveTModels( xml, getAuthorization(), UDDI_V1 );
   }

   public TModel saveTModel( String xml ) throws UDDIException
   {
      // Wraps one XML string and returns the first saved tModel.
      return saveTModels( new String[]{ xml } ).list[0];
   }

   public void deleteTModels( String[] tModelKeys ) throws UDDIException
   {
      publish.deleteTModels( tModelKeys, getAuthorization(), UDDI_V1 );
   }

   public void deleteTModel( String tModelKey ) throws UDDIException
   {
      deleteTModels( new String[]{ tModelKey } );
   }

   /**
    * Always asks the publish endpoint for a new token with the given credentials and does not
    * touch the cached token; only the private overload caches.
    */
   public Authorization getAuthorization( String user, String password ) throws UDDIException
   {
      return publish.getAuthorization( user, password, UDDI_V1 );
   }

   /**
    * Lazy cache. For example, the first saveService fetches a token with the stored credentials, a
    * following saveBusiness reuses it, and after discardAuthorization the next publish call
    * fetches a new one.
    */
   private Authorization getAuthorization() throws UDDIException
   {
      if ( authorization == null )
         authorization = getAuthorization( user, password );
      
      return authorization;
   }

   /**
    * If no token has been fetched yet, one is obtained first just so it can be discarded. The
    * cached token is then dropped, so a later publish call fetches a new one.
    */
   public void discardAuthorization() throws UDDIException
   {
      // If this call throws, the line below is not reached and the cached token is kept.
      publish.discardAuthorization( getAuthorization(), UDDI_V1 );
      authorization = null;
   }

   public Registered getRegistered() throws UDDIException
   {
      // Returns what the publish endpoint reports for the token's account, sent as UDDI_V1.
      return publish.getRegistered( getAuthorization(), UDDI_V1 );
   }

   public void addAssertions( Assertion[] assertions ) throws UDDIException
   {
      // Assertion methods are all sent as UDDI_V2 and use the same cached token as other publish
      // calls.
      publish.addAssertions( assertions, getAuthorization(), UDDI_V2 );
   }

   public void deleteAssertions( Assertion[] assertions ) throws UDDIException
   {
      publish.deleteAssertions( assertions, getAuthorization(), UDDI_V2 );
   }

   public Assertion[] getAssertions() throws UDDIException
   {
      return publish.getAssertions( getAuthorization(), UDDI_V2 );
   }

   public Assertion[] setAssertions( Assertion[] assertions ) throws UDDIException
   {
      return publish.setAssertions( assertions, getAuthorization(), UDDI_V2 );
   }

   public AssertionStatus[] getAssertionStatusReport( String completionStatus ) throws UDDIException
   {
      // completionStatus is passed to the publish endpoint as given, without checking.
      return publish.getAssertionStatusReport( completionStatus, getAuthorization(), UDDI_V2 );
   }

}
