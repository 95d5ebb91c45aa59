/*
 * A checked exception that carries only a message text.
 */
package electric.directory;

/**
 * Thrown when a directory entry cannot be read, stored or removed.
 */
public class DirectoryException extends Exception
{
    public DirectoryException( String message )
    {
        super( message );
    }
}
