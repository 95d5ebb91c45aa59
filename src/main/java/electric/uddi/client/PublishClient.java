/*
 * Sends UDDI publishing requests to one registry endpoint over SOAP and turns the replies into
 * result objects. Each public method builds a request element with LiteralWriter and hands it to
 * invoke, which passes it to UDDIClient along with the shared reference and the caller's version
 * string; the reply is then read with UDDIUtil. Every request except get_authToken begins with the
 * caller's token, so a caller first gets one from getAuthorization and passes it to each later
 * call. An IOException raised while writing or reading becomes a UDDIException holding its text,
 * while a UDDIException passes through unchanged.
 */
package electric.uddi.client;

import electric.net.soap.SOAPReference;
import electric.net.soap.http.SOAPHTTPReference;
import electric.uddi.Assertion;
import electric.uddi.AssertionStatus;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfo;
import electric.uddi.Businesses;
import electric.uddi.IPublish;
import electric.uddi.IUDDIConstants;
import electric.uddi.Registered;
import electric.uddi.Service;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModelInfo;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.uddi.UDDIUtil;
import electric.util.XURL;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Publish interface for UDDI client.
 */
public final class PublishClient
   implements IPublish, IUDDIConstants
{
   /**
    * One SOAP reference, bound to the publish URL at construction, serves every call. The
    * authorization is supplied per call, not stored here.
    */
   private UDDIClient client;
   private SOAPReference reference;


   /**
    * The client is kept only to perform calls, and the url fixes the endpoint for this object's
    * lifetime, since reference is never reassigned.
    */
   public PublishClient( UDDIClient client, XURL url )
   {
      this.client = client;
      this.reference = new SOAPHTTPReference( url );
   }
   
   
   /**
    * Every request goes through here; the version string is passed on untouched, and the reader
    * returned is what each caller reads the reply body from.
    */
   private IReader invoke( IWriter requestMessage, String version )
      throws UDDIException
   {
      return client.invoke( reference, requestMessage, version );
   }      


   /**
    * Starts a publishing request, whose first child is always the authInfo token.
    */
   private IWriter newWriter( String name, Authorization authorization )
      throws IOException
   {
      IWriter writer = new LiteralWriter( name );
      // A null authorization fails here with a NullPointerException, before anything is sent.
      authorization.write( writer );
      return writer;
   }
   
   
   public Businesses saveBusinesses( Business businesses[], Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newWriter( "save_business", authorization );
         UDDIUtil.writeList( writer, businesses );
         IReader businessesReader = invoke( writer, version );
         // The result is built from the entities read out of the reply, so it reflects what the
         // registry sent back rather than the argument objects.
         return new Businesses( (Business[]) UDDIUtil.readList( businessesReader, Business.class ) );
      }
      catch (UDDIException e)
      {
         // A UDDIException is rethrown unchanged so the caller sees the registry's own error, and
         // only other IOExceptions are wrapped below.
         throw e;
      }
      catch (IOException e)
      {
         // Only the text of the IOException survives; its type and stack trace are not carried
         // into the UDDIException.
         throw new UDDIException( e.toString() );
      }
   }
   
   
   /**
    * Each string is sent as the text of an uploadRegister element, the URL of a document that
    * holds a businessEntity for the registry to fetch.
    */
   public Businesses saveBusinesses( String businesses[], Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newWriter( "save_business", authorization );
         UDDIUtil.writeStringList( writer, "uploadRegister", businesses );
         IReader businessesReader = invoke( writer, version );
         // The reply is read exactly as for the object form, so both overloads return the
         // registry's Business list.
         return new Businesses( (Business[]) UDDIUtil.readList( businessesReader, Business.class ) );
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
   
   
   public void deleteBusinesses( String businessKeys[], Authorization authorization, String version )
      throws UDDIException
   {
      // Each key is sent as a businessKey element; see delete for how the request is built.
      delete( "delete_business", "businessKey", businessKeys, authorization, version );
   }
   
   
   public Services saveServices( Service services[], Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         // Service.write takes an extra flag, so the services are written by the loop below
         // instead of UDDIUtil.writeList.
         IWriter writer = newWriter( "save_service", authorization );

         // Services are written in full, so their bindings are saved with them.
         for (int i=0; i<services.length; i++)
            services[i].write( writer, true );

         IReader servicesReader = invoke( writer, version );
         // The services read from the reply are returned in a Services wrapper, whose list field
         // holds the array as read.
         return new Services( (Service[]) UDDIUtil.readList( servicesReader, Service.class ) );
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
   
   
   public void deleteServices( String serviceKeys[], Authorization authorization, String version )
      throws UDDIException
   {
      // Keys go out as serviceKey elements through the shared delete helper.
      delete( "delete_service", "serviceKey", serviceKeys, authorization, version );
   }
   
   
   public Bindings saveBindings( Binding bindings[], Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newWriter( "save_binding", authorization );
         // Bindings are written with UDDIUtil.writeList like businesses, and the saved ones come
         // back as a Bindings result.
         UDDIUtil.writeList( writer, bindings );
         IReader bindingsReader = invoke( writer, version );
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
   
   
   public void deleteBindings( String bindingKeys[], Authorization authorization, String version )
      throws UDDIException
   {
      // Keys go out as bindingKey elements.
      delete( "delete_binding", "bindingKey", bindingKeys, authorization, version );
   }
   
   
   public TModels saveTModels( TModel tModels[], Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newWriter( "save_tModel", authorization );
         // Each TModel writes its tModelKey attribute, empty for a new one, and adds a categoryBag
         // only when it has categories; for example a new TModel("x") goes out with tModelKey=""
         // and name x, and the TModel read back from the reply carries the key the registry gave
         // it.
         UDDIUtil.writeList( writer, tModels );
         IReader tModelsReader = invoke( writer, version );
         return new TModels( (TModel[]) UDDIUtil.readList( tModelsReader, TModel.class ) );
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
    * As for saveBusinesses, each string is sent as an uploadRegister URL.
    */
   public TModels saveTModels( String tModels[], Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newWriter( "save_tModel", authorization );
         UDDIUtil.writeStringList( writer, "uploadRegister", tModels );
         IReader tModelsReader = invoke( writer, version );
         // The reply is read as in the object form, giving TModel objects rather than the URLs
         // that were sent.
         return new TModels( (TModel[]) UDDIUtil.readList( tModelsReader, TModel.class ) );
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
   
   
   public void deleteTModels( String tModelKeys[], Authorization authorization, String version )
      throws UDDIException
   {
      // Keys go out as tModelKey elements.
      delete( "delete_tModel", "tModelKey", tModelKeys, authorization, version );
   }
   
   
   /**
    * The user id and password go in the userID and cred attributes of get_authToken. The token
    * comes back as the authInfo child of the authToken reply.
    */
   public Authorization getAuthorization( String userId, String password, String version )
      throws UDDIException
   {
      try
      {
         // newWriter is not used because no token exists yet, making this the one request sent
         // without authInfo.
         IWriter writer = new LiteralWriter( "get_authToken" );
         writer.writeAttribute( "userID", userId );
         writer.writeAttribute( "cred", password );
         // Only the authInfo child of the reply is read; anything else in it is ignored.
         IReader authInfoReader = invoke( writer, version ).getReader( "authInfo" );
         Authorization authorization = new Authorization();
         authorization.read( authInfoReader );
         // This object is what the other methods take as their authorization argument, written
         // first into each request by newWriter.
         return authorization;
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
   
   
   public void discardAuthorization( Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         // The reply is not read; the call succeeds when invoke returns without throwing.
         invoke( newWriter( "discard_authToken", authorization ), version );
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
    * Reads the businessInfos and tModelInfos of the registeredInfo reply.
    */
   public Registered getRegistered( Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         IReader registeredReader = invoke( newWriter( "get_registeredInfo", authorization ), version );
         BusinessInfo[] businessInfos = (BusinessInfo[]) UDDIUtil.readList( registeredReader.getReader( "businessInfos" ), BusinessInfo.class );
         TModelInfo[] tModelInfos = (TModelInfo[]) UDDIUtil.readList( registeredReader.getReader( "tModelInfos" ), TModelInfo.class );
         // Registered pairs the business summaries with the tModel summaries, in that argument
         // order.
         return new Registered( businessInfos, tModelInfos );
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
   
   
   public void addAssertions( Assertion assertions[], Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         // The reply carries nothing the caller needs, so it is discarded, as in delete.
         invoke( newAssertionsWriter( "add_publisherAssertions", assertions, authorization ), version );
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
   
   
   public void deleteAssertions( Assertion assertions[], Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         // Built the same way as addAssertions, with only the element name differing; the reply is
         // discarded.
         invoke( newAssertionsWriter( "delete_publisherAssertions", assertions, authorization ), version );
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
   
   
   public Assertion[] getAssertions( Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         // The request holds only the token, and the reply's assertions are read directly into an
         // Assertion array with no wrapper class.
         IReader assertionsReader = invoke( newWriter( "get_publisherAssertions", authorization ), version );
         return (Assertion[]) UDDIUtil.readList( assertionsReader, Assertion.class );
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
    * Replaces the publisher's whole set of assertions and returns the set the registry now holds.
    */
   public Assertion[] setAssertions( Assertion assertions[], Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         IReader assertionsReader = invoke( newAssertionsWriter( "set_publisherAssertions", assertions, authorization ), version );
         // The array returned is read from the reply, so it can differ from the assertions that
         // were sent.
         return (Assertion[]) UDDIUtil.readList( assertionsReader, Assertion.class );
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
    * A null completionStatus leaves the element out, asking for every assertion.
    */
   public AssertionStatus[] getAssertionStatusReport( String completionStatus, Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newWriter( "get_assertionStatusReport", authorization );

         // An empty string is not null, so it is still written as an empty completionStatus
         // element.
         if ( completionStatus != null )
            writer.writeString( "completionStatus", completionStatus );

         IReader statusReader = invoke( writer, version );
         return (AssertionStatus[]) UDDIUtil.readList( statusReader, AssertionStatus.class );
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
    * The assertions are written without their user names, which are not part of the message.
    */
   private IWriter newAssertionsWriter( String name, Assertion assertions[], Authorization authorization )
      throws IOException
   {
      IWriter writer = newWriter( name, authorization );

      // An empty array writes nothing after the token, so the request then carries authInfo only.
      for (int i=0; i<assertions.length; i++)
         assertions[i].write( writer, false );

      // The returned writer has not been sent yet; the caller passes it to invoke.
      return writer;
   }
   
   
   /**
    * Sends a delete_* request with one key element per key, in array order. The
    * dispositionReport reply carries nothing more, and a failure comes back as a fault.
    */
   private void delete( String request, String keyName, String keys[], Authorization authorization, String version )
      throws UDDIException
   {
      try
      {
         IWriter writer = newWriter( request, authorization );
         // Keys are written after authInfo, which newWriter has already placed first.
         UDDIUtil.writeStringList( writer, keyName, keys );
         invoke( writer, version );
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
}
