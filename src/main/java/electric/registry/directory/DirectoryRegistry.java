/*
 * Holds one root IDirectory and passes get, put and remove by path to it, wrapping
 * DirectoryException in RegistryException for the IRegistry methods. Every IRegistry method first
 * turns away null paths and paths with a protocol by returning null or false. This lets a
 * CompoundRegistry offer those paths to the next registry.
 */
package electric.registry.directory;

import electric.directory.Directory;
import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.reference.IReference;
import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.service.IService;
import electric.util.Context;
import electric.util.XURL;

/**
 * A DirectoryRegistry publishes services in a tree of IDirectories, so that they are found
 * by paths such as "/foo/bar". Paths with a protocol are left to other registries.
 */
public final class DirectoryRegistry implements IRegistry
{
    /**
     * The root starts as a new, empty Directory; setDirectory with "/" can replace it.
     */
    private IDirectory root = new Directory();

    /**
     * assigns the directory to the path. the path "/" replaces the root directory.
     */
    public void setDirectory( String path, IDirectory directory ) throws DirectoryException
    {
        // The new root's parent is cleared so that it heads its own tree; entries under the old
        // root can no longer be reached through this registry.
        if ( path.equals( "/" ) )
        {
            directory.setParent( null );
            root = directory;
        }
        else
            root.put( path, directory );
    }

    /**
     * returns the directory at the path
     */
    public IDirectory getDirectory( String path ) throws DirectoryException
    {
        Object object = root.get( path );

        // A missing path yields null, which also fails instanceof, so a missing path is reported
        // the same way as a non-directory.
        if ( !(object instanceof IDirectory) )
            throw new DirectoryException( path + " is not a directory" );

        return (IDirectory) object;
    }

    /**
     * returns the object at the path, or null if there is none
     */
    public Object get( String path ) throws RegistryException
    {
        try
        {
            return root.get( path );
        }
        catch ( DirectoryException e )
        {
            throw new RegistryException( e );
        }
    }

    /**
     * returns the reference of the service at the path, or null if the path is not a local one
     * or holds no service
     */
    public IReference bind( String path, Class[] interfaces, Context context ) throws RegistryException
    {
        if ( path == null || XURL.hasProtocol( path ) )
            return null;

        Object object = get( path );
        // A subdirectory or any other non-service entry at the path gives null, just like an empty
        // path.
        return object instanceof IService ? ((IService) object).getReference() : null;
    }

    public boolean publish( String path, Object service ) throws RegistryException
    {
        if ( path == null || XURL.hasProtocol( path ) )
            return false;

        try
        {
            // Success is reported whenever put does not throw, including when it replaced an
            // earlier entry.
            root.put( path, service );
            return true;
        }
        catch ( DirectoryException e )
        {
            throw new RegistryException( e );
        }
    }

    public boolean unpublish( String path ) throws RegistryException
    {
        if ( path == null || XURL.hasProtocol( path ) )
            return false;

        try
        {
            // A path that held nothing gives false, since remove returned null.
            return root.remove( path ) != null;
        }
        catch ( DirectoryException e )
        {
            throw new RegistryException( e );
        }
    }
}
