package electric.registry;

/**
 * Marks an object that is registered with the Registry as a listener.
 */
public interface IRegistryListener
{
}
