/*
 * Keeps registries in two parallel Vectors, names and registries, whose entries at the same index
 * belong together. A separate Hashtable holds listeners by name, which bind, publish and unpublish
 * never consult. Each of those three methods copies the registry list under the lock and then
 * walks the copy without it. A registry that calls back into this one cannot deadlock it, and
 * registries added during a search take effect only from the next call.
 */
package electric.registry.compound;

import electric.reference.IReference;
import electric.registry.IRegistry;
import electric.registry.IRegistryListener;
import electric.registry.RegistryException;
import electric.util.Context;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A CompoundRegistry holds named registries and asks them in the order they were added.
 * The first registry that binds, publishes or unpublishes a path ends the search.
 */
public final class CompoundRegistry implements IRegistry
{
    private final Vector names = new Vector();
    private final Vector registries = new Vector();
    private final Hashtable listeners = new Hashtable();

    /**
     * adds the registry under name and returns the registry it replaces, if any.
     * a replaced registry keeps its place in the order.
     */
    public synchronized IRegistry addRegistry( String name, IRegistry registry )
    {
        int index = names.indexOf( name );

        // A new name goes to the end, so its registry is asked only after every earlier one.
        if ( index == -1 )
        {
            names.addElement( name );
            registries.addElement( registry );
            return null;
        }

        IRegistry old = (IRegistry) registries.elementAt( index );
        // Replacing a registry keeps its index, so its position in the search order does not
        // change.
        registries.setElementAt( registry, index );
        return old;
    }

    public synchronized IRegistry getRegistry( String name )
    {
        int index = names.indexOf( name );
        return index == -1 ? null : (IRegistry) registries.elementAt( index );
    }

    public synchronized IRegistry removeRegistry( String name )
    {
        int index = names.indexOf( name );

        if ( index == -1 )
            return null;

        IRegistry old = (IRegistry) registries.elementAt( index );
        // Both vectors are cut at the same index to keep names and registries aligned.
        names.removeElementAt( index );
        registries.removeElementAt( index );
        return old;
    }

    public IRegistryListener addListener( String name, IRegistryListener listener )
    {
        // Hashtable rejects null keys and values, so a null name or listener throws
        // NullPointerException; the listener previously stored under the name is returned.
        return (IRegistryListener) listeners.put( name, listener );
    }

    public IRegistryListener getListener( String name )
    {
        return (IRegistryListener) listeners.get( name );
    }

    public IRegistryListener removeListener( String name )
    {
        return (IRegistryListener) listeners.remove( name );
    }

    /**
     * returns the reference of the first registry that binds the path, or null if none does
     */
    public IReference bind( String path, Class[] interfaces, Context context ) throws RegistryException
    {
        IRegistry[] all = getRegistries();

        for ( int i=0; i<all.length; i++ )
        {
            IReference reference = all[ i ].bind( path, interfaces, context );

            if ( reference != null )
                return reference;
        }

        return null;
    }

    public boolean publish( String path, Object service ) throws RegistryException
    {
        IRegistry[] all = getRegistries();

        for ( int i=0; i<all.length; i++ )
            if ( all[ i ].publish( path, service ) )
                return true;

        return false;
    }

    public boolean unpublish( String path ) throws RegistryException
    {
        IRegistry[] all = getRegistries();

        for ( int i=0; i<all.length; i++ )
            if ( all[ i ].unpublish( path ) )
                return true;

        return false;
    }

    private synchronized IRegistry[] getRegistries()
    {
        // The copy is taken under the lock that addRegistry and removeRegistry also hold, so it is
        // a consistent snapshot of the order.
        IRegistry[] all = new IRegistry[ registries.size() ];
        registries.copyInto( all );
        return all;
    }
}
