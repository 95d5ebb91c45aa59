// A small stand-in UDDI registry (version 1 and 2 messages) for trying the UDDI client, written
// from the UDDI message formats: an inquiry and a publish SOAP endpoint on 127.0.0.1 that keep
// what is saved in memory. Only the calls the client's tests use are answered.
// usage: java uddi.UDDIRegistry port inquiryPath publishPath user password [user password ...]
package uddi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

public class UDDIRegistry
{
   static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
   static final String OPERATOR = "stubs/uddi";

   /** an error answered as a SOAP fault with a dispositionReport */
   static class Fault extends Exception
   {
      int errno;
      String errCode;

      Fault( int errno, String errCode, String info )
      {
         super( info );
         this.errno = errno;
         this.errCode = errCode;
      }
   }

   Hashtable passwords = new Hashtable(); // user -> password
   Hashtable tokens = new Hashtable(); // authInfo -> user
   Hashtable businesses = new Hashtable(); // businessKey -> businessEntity
   Hashtable services = new Hashtable(); // serviceKey -> businessService (inside its business)
   Hashtable tModels = new Hashtable(); // tModelKey -> tModel
   Vector assertions = new Vector(); // of String[]{ fromKey, toKey, keyName, keyValue, tModelKey, fromAsserted, toAsserted }

   public static void main( String[] args ) throws Exception
   {
      final UDDIRegistry registry = new UDDIRegistry();

      for ( int i = 3; i + 1 < args.length; i += 2 )
         registry.passwords.put( args[ i ], args[ i + 1 ] );

      HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", Integer.parseInt( args[ 0 ] ) ), 0 );
      server.createContext( args[ 1 ], registry.new Endpoint( false ) );
      server.createContext( args[ 2 ], registry.new Endpoint( true ) );
      server.start();
      System.out.println( "UDDI registry on http://127.0.0.1:" + args[ 0 ] + " inquiry " + args[ 1 ] + " publish " + args[ 2 ] );
   }

   class Endpoint implements HttpHandler
   {
      boolean publish;

      Endpoint( boolean publish )
      {
         this.publish = publish;
      }

      public void handle( HttpExchange exchange )
      {
         try
         {
            Element request = new Document( read( exchange.getRequestBody() ) ).getRoot().getElement( "Body" ).getElementAt( 1 );
            String version = request.getAttributeValue( "generic" );
            Element envelope = new Document().setRoot( "SOAP-ENV", "Envelope" );
            envelope.setNamespace( "SOAP-ENV", SOAP );
            Element body = envelope.addElement( "SOAP-ENV", "Body" );
            int status = 200;

            try
            {
               Element response;

               synchronized( UDDIRegistry.this )
               {
                  try
                  {
                     response = publish ? publish( request ) : inquire( request );
                  }
                  catch( RuntimeException exception )
                  {
                     throw new Fault( 10500, "E_fatalError", exception.toString() );
                  }
               }

               body.addElement( answer( response, version ) );
            }
            catch( Fault fault )
            {
               status = 500;
               Element element = body.addElement( "SOAP-ENV", "Fault" );
               element.addElement( "faultcode" ).setText( "SOAP-ENV:Client" );
               element.addElement( "faultstring" ).setText( "Client Error" );
               element.addElement( "detail" ).addElement( answer( report( fault.errno, fault.errCode, fault.getMessage() ), version ) );
            }

            byte[] bytes = envelope.getDocument().toString().getBytes( "UTF-8" );
            exchange.getResponseHeaders().set( "Content-Type", "text/xml; charset=utf-8" );
            exchange.sendResponseHeaders( status, bytes.length );
            OutputStream out = exchange.getResponseBody();
            out.write( bytes );
            out.close();
         }
         catch( Exception exception )
         {
            exception.printStackTrace();
            exchange.close();
         }
      }
   }

   static byte[] read( InputStream in ) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[ 4096 ];

      for( int n; ( n = in.read( buffer ) ) != -1; )
         out.write( buffer, 0, n );

      return out.toByteArray();
   }

   /** sets the generic, operator and namespace of the version the request came in */
   static Element answer( Element response, String version )
   {
      response.setAttribute( "generic", version );
      response.setAttribute( "operator", OPERATOR );
      response.setNamespace( "", "1.0".equals( version ) ? "urn:uddi-org:api" : "urn:uddi-org:api_v2" );
      return response;
   }

   static Element report( int errno, String errCode, String info )
   {
      Element report = new Element( "dispositionReport" );
      Element result = report.addElement( "result" );
      result.setAttribute( "errno", String.valueOf( errno ) );
      Element errInfo = result.addElement( "errInfo" );
      errInfo.setAttribute( "errCode", errCode );
      errInfo.setText( info );
      return report;
   }

   static Fault invalidKey( String key )
   {
      return new Fault( 10210, "E_invalidKeyPassed", "unknown key " + key );
   }

   static String newKey()
   {
      return UUID.randomUUID().toString().toUpperCase();
   }

   static Vector texts( Element parent, String name )
   {
      Vector texts = new Vector();

      for( Elements elements = parent.getElements( name ); elements.hasMoreElements(); )
         texts.addElement( elements.next().getTextString() );

      return texts;
   }

   static Element copy( Element parent, String name, Element from )
   {
      for( Elements elements = from.getElements( name ); elements.hasMoreElements(); )
         parent.addElement( new Element( elements.next() ) );

      return parent;
   }

   // publishing

   Element publish( Element request ) throws Fault
   {
      String call = request.getName();

      if( call.equals( "get_authToken" ) )
      {
         String user = request.getAttributeValue( "userID" );
         Object password = user == null ? null : passwords.get( user );

         if( password == null || !password.equals( request.getAttributeValue( "cred" ) ) )
            throw new Fault( 10150, "E_unknownUser", "unknown user or wrong password" );

         String token = newKey();
         tokens.put( token, user );
         Element authToken = new Element( "authToken" );
         authToken.addElement( "authInfo" ).setText( token );
         return authToken;
      }

      String token = request.getTextString( "authInfo" );
      String user = token == null ? null : (String) tokens.get( token );

      if( user == null )
         throw new Fault( 10120, "E_authTokenRequired", "bad authInfo" );

      if( call.equals( "discard_authToken" ) )
      {
         tokens.remove( token );
         return report( 0, "E_success", "" );
      }

      if( call.equals( "save_business" ) )
      {
         Element detail = new Element( "businessDetail" );

         for( Elements list = request.getElements( "businessEntity" ); list.hasMoreElements(); )
            detail.addElement( new Element( saveBusiness( new Element( list.next() ), user ) ) );

         return detail;
      }

      if( call.equals( "save_tModel" ) )
      {
         Element detail = new Element( "tModelDetail" );

         for( Elements list = request.getElements( "tModel" ); list.hasMoreElements(); )
         {
            Element tModel = new Element( list.next() );
            String key = tModel.getAttributeValue( "tModelKey" );

            if( key == null || key.length() == 0 )
               key = "uuid:" + newKey();
            else
               owned( tModels, key, user );

            tModel.setAttribute( "tModelKey", key );
            tModel.setAttribute( "operator", OPERATOR );
            tModel.setAttribute( "authorizedName", user );
            tModels.put( key, tModel );
            detail.addElement( new Element( tModel ) );
         }

         return detail;
      }

      if( call.equals( "delete_business" ) )
      {
         Vector keys = texts( request, "businessKey" );

         for( int i = 0; i < keys.size(); i++ )
            owned( businesses, (String) keys.elementAt( i ), user );

         for( int i = 0; i < keys.size(); i++ )
         {
            String key = (String) keys.elementAt( i );
            removeServices( (Element) businesses.remove( key ) );

            for( int j = assertions.size() - 1; j >= 0; j-- )
            {
               String[] assertion = (String[]) assertions.elementAt( j );

               if( key.equals( assertion[ 0 ] ) || key.equals( assertion[ 1 ] ) )
                  assertions.removeElementAt( j );
            }
         }

         return report( 0, "E_success", "" );
      }

      if( call.equals( "add_publisherAssertions" ) )
      {
         for( Elements list = request.getElements( "publisherAssertion" ); list.hasMoreElements(); )
            addAssertion( list.next(), user );

         return report( 0, "E_success", "" );
      }

      if( call.equals( "get_assertionStatusReport" ) )
      {
         // Any completionStatus given in the request is ignored, so every assertion touching one
         // of the user's businesses is listed. UDDI version 2 lets the caller limit the report to
         // one status.
         Element report = new Element( "assertionStatusReport" );

         for( int i = 0; i < assertions.size(); i++ )
         {
            String[] assertion = (String[]) assertions.elementAt( i );
            boolean ownsFrom = user.equals( owner( assertion[ 0 ] ) );
            boolean ownsTo = user.equals( owner( assertion[ 1 ] ) );

            if( !( ownsFrom || ownsTo ) )
               continue;

            Element item = report.addElement( "assertionStatusItem" );
            item.setAttribute( "completionStatus", status( assertion ) );
            item.addElement( "fromKey" ).setText( assertion[ 0 ] );
            item.addElement( "toKey" ).setText( assertion[ 1 ] );
            keyedReference( item, assertion );
            Element keysOwned = item.addElement( "keysOwned" );

            if( ownsFrom )
               keysOwned.addElement( "fromKey" ).setText( assertion[ 0 ] );

            if( ownsTo )
               keysOwned.addElement( "toKey" ).setText( assertion[ 1 ] );
         }

         return report;
      }

      // Only get_authToken, discard_authToken, save_business, save_tModel, delete_business,
      // add_publisherAssertions and get_assertionStatusReport are answered on the publish side.
      // Every other publish call, such as save_service, delete_tModel or set_publisherAssertions,
      // gets E_unsupported in this stub, while a UDDI registry carries them out.
      throw new Fault( 10050, "E_unsupported", call + " is not supported by this registry" );
   }

   /** checks that the key is known and the user publishes it */
   void owned( Hashtable table, String key, String user ) throws Fault
   {
      Element entity = (Element) table.get( key );

      if( entity == null )
         throw invalidKey( key );

      if( !user.equals( entity.getAttributeValue( "authorizedName" ) ) )
         throw new Fault( 10140, "E_userMismatch", key + " is published by another user" );
   }

   String owner( String businessKey )
   {
      Element business = (Element) businesses.get( businessKey );
      return business == null ? null : business.getAttributeValue( "authorizedName" );
   }

   Element saveBusiness( Element business, String user ) throws Fault
   {
      // as the schema has it, a bindingTemplate holds a tModelInstanceDetails, empty or not
      for( Elements templates = business.getElements( new XPath( "businessServices/businessService/bindingTemplates/bindingTemplate" ) ); templates.hasMoreElements(); )
         if( templates.next().getElement( "tModelInstanceDetails" ) == null )
            throw new Fault( 10500, "E_fatalError", "bindingTemplate without tModelInstanceDetails" );

      String key = business.getAttributeValue( "businessKey" );

      if( key == null || key.length() == 0 )
         key = newKey();
      else
         owned( businesses, key, user );

      removeServices( (Element) businesses.get( key ) );
      business.setAttribute( "businessKey", key );
      business.setAttribute( "operator", OPERATOR );
      business.setAttribute( "authorizedName", user );
      Element list = business.getElement( "businessServices" );

      for( Elements services = list == null ? null : list.getElements( "businessService" ); services != null && services.hasMoreElements(); )
      {
         Element service = services.next();
         String serviceKey = service.getAttributeValue( "serviceKey" );

         if( serviceKey == null || serviceKey.length() == 0 )
            service.setAttribute( "serviceKey", serviceKey = newKey() );

         service.setAttribute( "businessKey", key );
         this.services.put( serviceKey, service );
         Element bindings = service.getElement( "bindingTemplates" );

         for( Elements templates = bindings == null ? null : bindings.getElements( "bindingTemplate" ); templates != null && templates.hasMoreElements(); )
         {
            Element binding = templates.next();
            String bindingKey = binding.getAttributeValue( "bindingKey" );

            if( bindingKey == null || bindingKey.length() == 0 )
               binding.setAttribute( "bindingKey", newKey() );

            binding.setAttribute( "serviceKey", serviceKey );
         }
      }

      businesses.put( key, business );
      return business;
   }

   void removeServices( Element business )
   {
      Element list = business == null ? null : business.getElement( "businessServices" );

      for( Elements services = list == null ? null : list.getElements( "businessService" ); services != null && services.hasMoreElements(); )
         this.services.remove( services.next().getAttributeValue( "serviceKey" ) );
   }

   void addAssertion( Element element, String user ) throws Fault
   {
      Element reference = element.getElement( "keyedReference" );
      String[] assertion = { element.getTextString( "fromKey" ), element.getTextString( "toKey" ),
         reference.getAttributeValue( "keyName" ), reference.getAttributeValue( "keyValue" ), reference.getAttributeValue( "tModelKey" ), null, null };

      for( int i = 0; i < 2; i++ )
         if( owner( assertion[ i ] ) == null )
            throw invalidKey( assertion[ i ] );

      boolean ownsFrom = user.equals( owner( assertion[ 0 ] ) );
      boolean ownsTo = user.equals( owner( assertion[ 1 ] ) );

      if( !ownsFrom && !ownsTo )
         throw new Fault( 10140, "E_userMismatch", "neither business is published by " + user );

      for( int i = 0; i < assertions.size(); i++ )
      {
         String[] other = (String[]) assertions.elementAt( i );
         boolean same = true;

         for( int j = 0; j < 5; j++ )
            same &= assertion[ j ] == null ? other[ j ] == null : assertion[ j ].equals( other[ j ] );

         if( same )
         {
            assertion = other;
            break;
         }
      }

      if( ownsFrom )
         assertion[ 5 ] = "true";

      if( ownsTo )
         assertion[ 6 ] = "true";

      if( !assertions.contains( assertion ) )
         assertions.addElement( assertion );
   }

   static String status( String[] assertion )
   {
      if( assertion[ 5 ] == null )
         return "status:fromKey_incomplete";

      return assertion[ 6 ] == null ? "status:toKey_incomplete" : "status:complete";
   }

   static void keyedReference( Element parent, String[] assertion )
   {
      Element reference = parent.addElement( "keyedReference" );

      if( assertion[ 4 ] != null )
         reference.setAttribute( "tModelKey", assertion[ 4 ] );

      reference.setAttribute( "keyName", assertion[ 2 ] );
      reference.setAttribute( "keyValue", assertion[ 3 ] );
   }

   // inquiry

   Element inquire( Element request ) throws Fault
   {
      String call = request.getName();
      Element qualifiers = request.getElement( "findQualifiers" );
      Vector qualifierList = qualifiers == null ? new Vector() : texts( qualifiers, "findQualifier" );

      // Any find qualifier other than exactNameMatch is refused with E_unsupported here, whereas
      // UDDI version 2 also defines qualifiers such as sortByNameAsc and applies them.
      for( int i = 0; i < qualifierList.size(); i++ )
         if( !qualifierList.elementAt( i ).equals( "exactNameMatch" ) )
            throw new Fault( 10050, "E_unsupported", "findQualifier " + qualifierList.elementAt( i ) + " is not supported" );

      boolean exact = qualifierList.contains( "exactNameMatch" );
      Vector names = texts( request, "name" );

      if( call.equals( "find_business" ) )
      {
         Element businessList = new Element( "businessList" );
         // truncated is always false and maxRows is never read, so every match comes back. A UDDI
         // registry may cut the list at maxRows and then reports it as truncated.
         businessList.setAttribute( "truncated", "false" );
         Element infos = businessList.addElement( "businessInfos" );

         for( Enumeration e = businesses.elements(); e.hasMoreElements(); )
         {
            Element business = (Element) e.nextElement();

            // Only names are compared here, and identifierBag, categoryBag, tModelBag and
            // discoveryURLs in the request are ignored. A UDDI registry filters on those as well.
            if( !matches( names, texts( business, "name" ), exact ) )
               continue;

            Element info = infos.addElement( "businessInfo" );
            info.setAttribute( "businessKey", business.getAttributeValue( "businessKey" ) );
            copy( copy( info, "name", business ), "description", business );
            serviceInfos( info.addElement( "serviceInfos" ), business.getElement( "businessServices" ), null, false );
         }

         return businessList;
      }

      if( call.equals( "find_service" ) )
      {
         String key = request.getAttributeValue( "businessKey" );
         Element services = new Element( "serviceList" );
         services.setAttribute( "truncated", "false" );
         Element infos = services.addElement( "serviceInfos" );

         Element business = (Element) businesses.get( key );

         if( business == null )
            throw invalidKey( key );

         serviceInfos( infos, business.getElement( "businessServices" ), names, exact );

         return services;
      }

      if( call.equals( "find_tModel" ) )
      {
         Element tModelList = new Element( "tModelList" );
         tModelList.setAttribute( "truncated", "false" );
         Element infos = tModelList.addElement( "tModelInfos" );

         for( Enumeration e = tModels.elements(); e.hasMoreElements(); )
         {
            Element tModel = (Element) e.nextElement();

            // As with businesses, only names are matched, and any identifierBag or categoryBag in
            // the request has no effect, unlike in UDDI.
            if( matches( names, texts( tModel, "name" ), exact ) )
               copy( infos.addElement( "tModelInfo" ), "name", tModel ).setAttribute( "tModelKey", tModel.getAttributeValue( "tModelKey" ) );
         }

         return tModelList;
      }

      if( call.equals( "get_businessDetail" ) )
         return detail( "businessDetail", "businessKey", businesses, request );

      if( call.equals( "get_serviceDetail" ) )
         return detail( "serviceDetail", "serviceKey", services, request );

      if( call.equals( "get_tModelDetail" ) )
         return detail( "tModelDetail", "tModelKey", tModels, request );

      if( call.equals( "find_relatedBusinesses" ) )
      {
         String key = request.getTextString( "businessKey" );

         if( !businesses.containsKey( key ) )
            throw invalidKey( key );

         Element list = new Element( "relatedBusinessesList" );
         list.setAttribute( "truncated", "false" );
         list.addElement( "businessKey" ).setText( key );
         Element infos = list.addElement( "relatedBusinessInfos" );

         for( int i = 0; i < assertions.size(); i++ )
         {
            String[] assertion = (String[]) assertions.elementAt( i );
            int side = key.equals( assertion[ 0 ] ) ? 1 : key.equals( assertion[ 1 ] ) ? 0 : -1;

            if( side == -1 || !status( assertion ).equals( "status:complete" ) )
               continue;

            Element business = (Element) businesses.get( assertion[ side ] );
            Element info = infos.addElement( "relatedBusinessInfo" );
            info.addElement( "businessKey" ).setText( assertion[ side ] );
            copy( copy( info, "name", business ), "description", business );
            Element shared = info.addElement( "sharedRelationships" );
            shared.setAttribute( "direction", side == 1 ? "toKey" : "fromKey" );
            keyedReference( shared, assertion );
         }

         return list;
      }

      // Likewise only the find and get calls above are answered; find_binding, get_bindingDetail
      // and the other inquiry calls a UDDI registry offers give E_unsupported.
      throw new Fault( 10050, "E_unsupported", call + " is not supported by this registry" );
   }

   /** a name matches from the left, or whole with exactNameMatch, ignoring case */
   static boolean matches( Vector names, Vector entityNames, boolean exact )
   {
      if( names == null || names.size() == 0 )
         return true;

      for( int i = 0; i < names.size(); i++ )
         for( int j = 0; j < entityNames.size(); j++ )
         {
            String name = ( (String) names.elementAt( i ) ).toLowerCase();
            String entityName = ( (String) entityNames.elementAt( j ) ).toLowerCase();

            if( exact ? entityName.equals( name ) : entityName.startsWith( name ) )
               return true;
         }

      return false;
   }

   static void serviceInfos( Element infos, Element businessServices, Vector names, boolean exact )
   {
      for( Elements list = businessServices == null ? null : businessServices.getElements( "businessService" ); list != null && list.hasMoreElements(); )
      {
         Element service = list.next();

         if( !matches( names, texts( service, "name" ), exact ) )
            continue;

         Element info = copy( infos.addElement( "serviceInfo" ), "name", service );
         info.setAttribute( "serviceKey", service.getAttributeValue( "serviceKey" ) );
         info.setAttribute( "businessKey", service.getAttributeValue( "businessKey" ) );
      }
   }

   static Element detail( String name, String keyName, Hashtable table, Element request ) throws Fault
   {
      Element detail = new Element( name );
      Vector keys = texts( request, keyName );

      for( int i = 0; i < keys.size(); i++ )
      {
         Element entity = (Element) table.get( keys.elementAt( i ) );

         if( entity == null )
            throw invalidKey( (String) keys.elementAt( i ) );

         detail.addElement( new Element( entity ) );
      }

      return detail;
   }
}
