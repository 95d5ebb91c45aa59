/*
 * Holds one dictionary entry whose value is stored as an XML file named after the key under the
 * dictionary root. get reads the file only on first access, when a file is known to exist, and
 * keeps the result; put and remove write through at once. The file time recorded by load and save
 * is what PersistentDictionary.sync compares to decide on a reload. Values implementing IEntry
 * save and delete themselves, bypassing the XML file.
 */
package electric.util.dictionary.persistent;

import electric.util.Strings;
import electric.util.WrappedException;
import electric.xml.Document;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

final class Handle implements ISchemaConstants
{
// fields

	private PersistentDictionary dictionary;
	String key;
	/**
	 * True when the entry has an XML file on disk: set for files found by the dictionary's scan
	 * and by save, and cleared by delete.
	 */
	boolean hasFile;
	private Object value;
	/**
	 * File modification time at the last load or save; it stays zero until then, which makes sync
	 * skip the reload check.
	 */
	long lastModifiedTime;

// constructors

	Handle( PersistentDictionary dictionary, String key, boolean hasFile )
	{
		this.dictionary = dictionary;
		this.key        = key;
		this.hasFile    = hasFile;
	}

// public

	public String toString()
	{
		return "Handle( "+key+", "+value+" )";
	}

// package

	Object get()
		throws WrappedException
	{
		// A null value with no file is returned as null without reading the disk.
		if ( value == null && hasFile )
			value = load();
		return value;
	}

	Object peek()
		throws WrappedException
	{
		return value;
	}

	Object load()
		throws WrappedException
	{
		try
		{
			// Recorded before parsing so that sync can tell whether the file changed after this
			// read.
			lastModifiedTime = getXMLFile().lastModified();
			// The element name must match the one written by save.
			return newReader().readObject( "value" );
		}
		catch( Exception e )
		{
			throw new WrappedException( e );
		}
	}

	private IReader newReader()
		throws ParseException
	{
		// Must match the writer chosen in newWriter, since both follow the dictionary's encoded
		// flag.
		if ( dictionary.getEncoded() )
			return new EncodedReader( new Document( getXMLFile() ) );
		else
			return new LiteralReader( new Document( getXMLFile() ) );
	}

	void reload()
		throws WrappedException
	{
		value = load();
	}

	Object put( Object value )
		throws WrappedException
	{
		// Loading first lets put return the previous stored value even if it was never read.
		Object oldValue = get();
		this.value = value;
		save();
		return oldValue;
	}

	void save()
		throws WrappedException
	{
		// An IEntry value persists itself, so no XML is written and hasFile and lastModifiedTime
		// are left as they were.
		if ( value instanceof IEntry )
		{
			((IEntry)value).saveEntry( );
			return;
		}

		try
		{
			IWriter out = newWriter();
			out.writeAttribute( "version", Integer.toString( PersistentDictionary.VERSION ) );
			out.writeAttribute( "lastModified", new Date().toString() );
			out.writeObject( "value", value );

			// Written beside the old file and moved over it, so a failed write leaves the old value.
			File file = getXMLFile();
			File written = new File( file.getPath()+".new" );
			out.getDocument().write( written );
			Files.move( written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING );
			// Taking the time after the move stops sync from treating this write as an outside
			// change and reloading it.
			lastModifiedTime = file.lastModified();
			hasFile = true;
		}
		catch( Exception e )
		{
			throw new WrappedException( e );
		}
	}

	private IWriter newWriter()
	{
		if ( dictionary.getEncoded() )
			return new EncodedWriter( "file" );
		else
			return new LiteralWriter( "file" );
	}

	Object remove()
		throws WrappedException
	{
		// Loads first so that a value that was only on disk can still be returned.
		Object oldValue = get();
		delete();

		value = null;
		return oldValue;
	}

	void delete()
	{
		// A value that persists itself deletes its own stored data; it has no XML file.
		if ( value instanceof IEntry )
		{
			((IEntry)value).deleteEntry( );
			return;
		}

		getXMLFile().delete();
		hasFile = false;
	}

	File getXMLFile()
	{
		// getFiles maps file names back to keys with Strings.fromFilename.
		String filename = Strings.toFilename( key );
		String path     = dictionary.getRoot();
		return new File( path+File.separator+filename+".xml" );
	}

}
