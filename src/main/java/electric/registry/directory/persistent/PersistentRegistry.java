/*
 * Mounts a PersistentDirectory in the root directory registry when the persistence directory
 * system property is set; otherwise it does nothing. The mount path defaults to "/". Only a value
 * of "yes", ignoring case, for the delete property wipes the directory before it is mounted. A
 * DirectoryException is printed rather than thrown, so startup always continues.
 */
package electric.registry.directory.persistent;

import electric.directory.DirectoryException;
import electric.directory.persistent.PersistentDirectory;
import electric.registry.Registry;
import electric.util.Context;
import electric.util.io.Streams;

import java.io.File;

/**
 * this class is responsible for configuring and loading the PersistentRegistry
 */
public final class PersistentRegistry
{
    public static void startup()
    {
        String rootDirectory = Context.getSystemProperty( "electric.persistence.directory" );
        
        if ( rootDirectory == null ) return;    //not configured
        
        String path = Context.getSystemProperty( "electric.persistence.registry" );
        
        if ( path == null )
        {
            path = "/";
        }
        
        String delete = Context.getSystemProperty( "electric.persistence.delete" );
        boolean deleteOnStartup = (delete != null) && delete.equalsIgnoreCase( "yes" );
        
        try
        {
            if ( deleteOnStartup )
                Streams.delete( new File( rootDirectory ) );

            Registry.setDirectory( path,  new PersistentDirectory( rootDirectory ) );
        }
        catch ( DirectoryException e )
        {
            e.printStackTrace();
        }
    }
}
