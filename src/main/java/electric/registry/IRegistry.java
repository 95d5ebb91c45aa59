package electric.registry;

import electric.reference.IReference;
import electric.util.Context;

/**
 * A registry binds paths to references and publishes services at paths.
 */
public interface IRegistry
{
    /**
     * returns a reference to the path, or null if the path is not handled by this registry
     */
    public IReference bind( String path, Class[] interfaces, Context context ) throws RegistryException;

    /**
     * returns true if the service was published at the path by this registry
     */
    public boolean publish( String path, Object service ) throws RegistryException;

    /**
     * returns true if the service at the path was removed by this registry
     */
    public boolean unpublish( String path ) throws RegistryException;
}
