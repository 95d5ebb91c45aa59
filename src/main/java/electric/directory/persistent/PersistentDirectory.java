package electric.directory.persistent;

import electric.directory.Directory;
import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.util.Strings;
import electric.util.dictionary.persistent.IEntry;
import electric.util.dictionary.transactional.TransactionalDictionary;
import electric.util.io.Streams;

import java.io.File;
import java.util.Enumeration;

/**
 * A persistent directory is the implementation of a directory in which an entry's 
 * value is stored in a separate file on the file system. 
 */
public class PersistentDirectory extends Directory implements IEntry
{
    /*
     * Creates a persistent Directory stored under the given root, with sync off.
     */
    public PersistentDirectory( String root ) throws DirectoryException
    {
        this( root, false );
    }
    
    /*
     * Creates a persistent Directory stored under the given root.
     */
    public PersistentDirectory( String root, boolean sync ) throws DirectoryException
    {
        // The root string is the storage location of the TransactionalDictionary.
        super( new TransactionalDictionary( root ) );

        //**
        // pre load sub directories found on disk.
        File[] files = Streams.listFiles( new File(root) );
        
        // Every folder on disk becomes a child PersistentDirectory, loaded recursively during
        // construction. put sets its parent.
        for ( int i=0; i<files.length; i++ )
            if ( files[i].isDirectory() )
            {
                PersistentDirectory directory = new PersistentDirectory( files[i].getPath(), sync );
                // The key comes from the folder name through Strings.fromFilename. newSubdirectory
                // names folders with Strings.toFilename.
                put( Strings.fromFilename(files[i].getName()), directory );
            }

        setSync( sync );
    }
    
    /**
    * Returns the entry stored under key in the underlying
    * TransactionalDictionary.
    */
    public Object peek( String key )
        throws DirectoryException
    {
        // getPath, removeObject and setSync read children through this method.
        return getTransactionalDictionary().peek( key );
    }

	/*
	 * Creates a new directory with the specified path. Path may be a complex name, 
	 * such as compute/portfolio/current/value. However, all intermediate subdirectories 
	 * are created if required.
	 */
	public IDirectory newSubdirectory( String path ) throws DirectoryException
	{
	    String name = Strings.toFilename(path);
	    String newPath = getTransactionalDictionary().getRoot()+File.separator+name;
	    // Created with sync off. Encoding is copied before put, and sync after it.
	    PersistentDirectory newDirectory = new PersistentDirectory( newPath );
	    newDirectory.setEncoded( getTransactionalDictionary().getEncoded() );
		newDirectory.setParent( this );
		put( path, newDirectory );
		// setSync also propagates to any children of the new directory.
		newDirectory.setSync(getTransactionalDictionary().getSync());
		return newDirectory;
	}
	
	/*
	 * Deletes this directory's contents and entry in its parent. 
	 */
	public void delete() throws DirectoryException
	{
		try
		{
		    // Stored contents are deleted before the entry is removed from the parent. Any failure
		    // is wrapped.
		    getTransactionalDictionary().delete();
			super.delete();
		} catch ( Throwable t )
		{
			throw new DirectoryException( t.toString() );
		}
	}
	
    /** 
     * Does nothing.
     */
    public void saveEntry()
    {
    }

    /*
     * Removes this entry from persistent storage as well as removing its 
     * in memory dictionary entry.
     */
    public void deleteEntry()
    {
        try
        {
            // Failures are ignored, because this method declares no exceptions.
            delete();
        } catch ( Exception e )
        {
        }
    }

    protected TransactionalDictionary getTransactionalDictionary()
    {
        return (TransactionalDictionary)dictionary;
    }
    
	public boolean getEncoded()
	{
	    return getTransactionalDictionary().getEncoded();
	}
	
	public void setEncoded( boolean encoded )
	{
	    getTransactionalDictionary().setEncoded(encoded);
	}
	
    /*
     * sets the synchronization mode on this directory and all 
     * its sub directories.
     */
    public void setSync( boolean sync )
    {
        TransactionalDictionary transactionalDictionary = getTransactionalDictionary();
        transactionalDictionary.setSync(sync);
        
        Enumeration enumeration = transactionalDictionary.keys();
        while( enumeration.hasMoreElements() ) 
        { 
            Object object = transactionalDictionary.peek((String)enumeration.nextElement());
            // Only PersistentDirectory children receive the setting. Other entries are skipped.
            if ( object instanceof PersistentDirectory )
                ((PersistentDirectory)object).setSync( sync );        
        }
    }
    
    /*
     * gets the current setting of this directory's synchronization mode.
     */
    public boolean getSync()
    {
        return getTransactionalDictionary().getSync();
    }    
}
