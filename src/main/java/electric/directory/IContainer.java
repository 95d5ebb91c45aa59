package electric.directory;

/**
 * An object that holds other objects under paths.
 */
public interface IContainer
{
    /**
     * Returns the path from this container to the child, or null if it is not held here.
     */
    public String getPath( Object child ) throws DirectoryException;
}
