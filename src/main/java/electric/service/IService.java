package electric.service;

import electric.reference.IReference;
import electric.util.IContextHolder;
import electric.wsdl.WSDL;

/**
 * A service that holds a context and can describe itself both as a reference and as WSDL.
 */
public interface IService extends IContextHolder
{

  /**
   * Gets the Reference for this service
   * @return the IReference for this service description
   */

  public IReference getReference();

  /**
   * Gets a WSDL description of this service.
   * @return a WSDL instance corresponding to this service description.
   */

  public WSDL getWSDL();

}
