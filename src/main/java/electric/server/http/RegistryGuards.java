/*
 * Chooses the guards for a request path. When the path names an IService in the Registry whose
 * context has "guard" properties, those are joined with the guards the parent Guards holds for the
 * path. The root path, registry errors, non-service entries and services without guards fall back
 * to the parent's guards alone. isEmpty returns false whatever the parent holds.
 */
package electric.server.http;

import electric.net.http.security.Guards;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.service.IService;
import electric.util.Enumerations;

import java.util.Enumeration;

public class RegistryGuards extends Guards
{
   public boolean isEmpty()
   {
      return false;
   }
   
   /**
    * Synchronized on this object, so lookups for concurrent requests run one at a time.
    */
   public synchronized Enumeration getGuards( String requestPath )
   {
      if ( requestPath.equals( "/" ))
         return super.getGuards( requestPath );
      
      Object object;
      
      try
      {
         object = Registry.get( requestPath );
      }
      catch ( RegistryException e )
      {
         return super.getGuards( requestPath );
      }
      
      if ( !(object instanceof IService ))
         return super.getGuards( requestPath ); 

      Enumeration guards = ((IService)object).getContext().getProperties( "guard" );
      
      if ( guards.hasMoreElements() )
         return new Enumerations( guards, super.getGuards( requestPath ));
            
      return super.getGuards( requestPath );
   }
}
