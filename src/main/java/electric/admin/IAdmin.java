/*
 * Contract for the admin operations: endpoint listing, listing and reading object service records,
 * and saving or deleting a service by URN.
 */
package electric.admin;

import electric.directory.DirectoryException;
import electric.registry.RegistryException;

public interface IAdmin
  {
  public String[] getEndpoints();
  
  public ObjectServiceInfo[] getObjectServiceInfos()
    throws DirectoryException, RegistryException;
  
  public ObjectServiceInfo getServiceInfo( String urn )
    throws RegistryException;
  
  public void saveServiceInfo( ObjectServiceInfo info )
    throws RegistryException, ClassNotFoundException;
    
  public void deleteService( String urn )
    throws RegistryException;
  }
