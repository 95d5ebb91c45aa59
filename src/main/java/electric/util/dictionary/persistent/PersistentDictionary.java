/*
 * Maps string keys to values, each stored as its own XML file in a root directory and reached
 * through one Handle per key. The constructor scans the directory and registers a handle for each
 * .xml file, so values are read lazily on the first get. put creates the handle and, if needed,
 * the directory, then writes the file at once; remove deletes the file. With sync on, the shared
 * Sync thread calls sync, which picks up files that were added, changed or deleted outside this
 * object.
 */
package electric.util.dictionary.persistent;

import electric.util.Strings;
import electric.util.WrappedException;
import electric.util.dictionary.DictionaryElements;
import electric.util.io.Streams;

import java.io.File;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PersistentDictionary extends Dictionary
{
// constants

	public static final int   VERSION = 1;

// fields

	private Hashtable                   handles = new Hashtable();
	private String root;
	private boolean encoded = true;
	private boolean sync;
	/**
	 * Whether the root directory is known to exist; a deferred dictionary leaves it false until
	 * the first put creates the directory.
	 */
	private boolean exists;

// constructors

	public PersistentDictionary( String root )
	{
		this( root, false, false );
	}
	
	public PersistentDictionary( String root, boolean clear )
	{
		this( root, clear, false );
	}
	
	/**
	 * clear wipes an existing directory, and deferred postpones creating the directory; for
	 * example, an absent root with deferred true creates nothing, and exists stays false.
	 */
	public PersistentDictionary( String root, boolean clear, boolean deferred )
	{
		this.root = root;
		File dir = new File( root );
		exists = dir.exists();
		if ( !exists )
		{
			if ( !deferred )
			{
				dir.mkdirs();
				exists = true;
			}
		}
		else
		{
			if ( clear )
			{
				// After clearing, a deferred dictionary does not recreate the directory, so sync
				// skips it until put makes it again.
				Streams.delete( dir );
				if ( deferred )
					exists = false;
				else
					dir.mkdirs();
			}
			else
			{
				// Existing files become handles with hasFile set, and their values are not read
				// here.
				Enumeration keys = getFiles( dir ).keys();
				while ( keys.hasMoreElements() )
				{
					String key = (String) keys.nextElement();
					handles.put( key,  new Handle( this, key, true ) );
				}
			}
		}
	}

// public

	public String toString()
	{
		return "PersistentDictionary( "+handles+" )";
	}

	public String getRoot()
	{
		return root;
	}

	public synchronized Object get( Object key )
		throws WrappedException
	{
		Handle handle = (Handle) handles.get( key );
		// Returns null both for an unknown key and for a stored null.
		return handle == null ? null : handle.get();
	}

	public synchronized Object put( Object key, Object value )
		throws WrappedException, IllegalArgumentException
	{
		// Keys become file names, so only strings are accepted.
		if ( !(key instanceof String) )
			throw new IllegalArgumentException( "key must be a string" );

		Handle handle = (Handle) handles.get( key );
		if ( handle == null )
			handles.put( key, handle = new Handle( this, (String) key, false ) );

		// The directory must exist before handle.put writes the file into it.
		if (!exists)
		{
			new File(root).mkdirs();
			exists = true;
		}

		return handle.put( value );
	}

	public synchronized Object remove( Object key )
	{
		Handle handle = (Handle) handles.remove( key );
		// The handle leaves the table before its file is deleted.
		return handle == null ? null : handle.remove();
	}

	public int size()
	{
		return handles.size();
	}

	public boolean isEmpty()
	{
		return handles.isEmpty();
	}

	public Enumeration keys()
	{
		return handles.keys();
	}

	public Enumeration elements()
	{
		return new DictionaryElements( this );
	}


	/**
	 * get the cached object from the dictionary without loading it.
	 */
	public synchronized Object peek( Object key )
	{
		Handle handle = (Handle) handles.get( key );
		return handle == null ? null : handle.peek();
	}

	/**
	 * read an object from its file without caching it.
	 */
	public synchronized Object load( Object key )
		throws WrappedException
	{
		Handle handle = (Handle) handles.get( key );
		return handle == null ? null : handle.load();
	}

	public synchronized void delete()
	{
		Enumeration e = handles.elements();
		while ( e.hasMoreElements() )
			((Handle)e.nextElement()).delete();
		// File.delete removes a directory only when it is empty; the handles stay in the table.
		new File( root ).delete();
	}

// settings

	public boolean getEncoded()
	{
		return encoded;
	}

	public void setEncoded( boolean encoded )
	{
		this.encoded = encoded;
	}

	public static void setSyncCycle( int milliseconds )
	{
		Sync.setSyncCycle( milliseconds );
	}

	public void setSync( boolean sync )
	{
		// Registers or unregisters only when the setting changes, so repeated setSync(true) adds
		// the dictionary once.
		if ( sync && !this.sync )
			Sync.addDictionary( this );
		else if ( this.sync && !sync )
			Sync.removeDictionary( this );
		this.sync = sync;
	}

	public boolean getSync()
	{
		return sync;
	}

// package

	// called by Sync
	public synchronized void sync()
	{
		// Does nothing while sync is off or the directory has not been created.
		if ( sync && exists )
		{
			File dir = new File( root );
			Hashtable files = getFiles( dir );

			Enumeration keys = files.keys();
			while ( keys.hasMoreElements() )
			{
				String key = (String) keys.nextElement();
				File file  = (File) files.get( key );

				Handle handle = (Handle) handles.get( key );
				if ( handle == null )
					handles.put( key, new Handle( this, key, true ) );
				else
				{
					// Reloads only handles that have been loaded or saved and whose file is newer;
					// for example, loaded at time 1000 with the file now at 2000 triggers a
					// reload.
					if ( handle.lastModifiedTime > 0 && handle.lastModifiedTime < file.lastModified() )
						handle.reload();
				}
			}

			// Obsolete handles are gathered first so that handles is not changed while it is being
			// enumerated.
			Vector obsolete = new Vector();
			Enumeration elements = handles.elements();
			while ( elements.hasMoreElements() )
			{
				Handle handle = (Handle) elements.nextElement();
				// A handle that had a file which is gone from disk was deleted outside this
				// object; handles without a file are kept.
				if ( handle.hasFile && files.get( handle.key ) == null )
					obsolete.addElement( handle );
			}

			elements = obsolete.elements();
			while ( elements.hasMoreElements() )
			{
				Handle handle = (Handle) elements.nextElement();
				handles.remove( handle.key );
				handle.remove();
			}
		}
	}

	Hashtable getFiles( File dir )
	{
		Hashtable xmlFiles = new Hashtable();
		File files[] = Streams.listFiles( dir );
		for ( int i=0; i<files.length; i++ )
		{
			if ( files[ i ].getName().endsWith( ".xml" ) )
				xmlFiles.put( Strings.fromFilename( Strings.head( files[ i ].getName(), '.' ) ), files[ i ] );
		}
		return xmlFiles;
	}
}
