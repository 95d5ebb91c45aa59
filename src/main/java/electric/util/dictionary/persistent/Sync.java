/*
 * Runs one daemon thread shared by all dictionaries with sync enabled, calling sync on each
 * registered dictionary every cycle milliseconds. The thread starts on the first positive
 * setSyncCycle or on the first addDictionary. Dictionaries are held weakly and dropped once
 * collected.
 */
package electric.util.dictionary.persistent;

import java.lang.ref.WeakReference;
import java.util.Vector;

final class Sync implements Runnable
{
// fields

	private static final int DEFAULT_CYCLE = 5 * 1000;
	/**
	 * Weak references let a registered dictionary still be garbage-collected.
	 */
	private static final Vector dictionaries = new Vector();
	private static Sync sync = null;
	/**
	 * Written by caller threads through setSyncCycle and read by the run loop.
	 */
	private volatile int cycle;

// constructors

	Sync( int cycle )
	{
		this.cycle = cycle;
	}

// static

	static synchronized void setSyncCycle( int cycle )
	{
		// A non-positive cycle with no thread running starts nothing.
		if ( sync == null && cycle > 0 )
		{
			sync = new Sync( cycle );
			Thread thread = new Thread( sync );
			thread.setDaemon( true );
			thread.start();
		}
		else if ( sync != null )
			sync.cycle = cycle;
	}
	
	static synchronized void addDictionary( PersistentDictionary dictionary )
	{
		dictionaries.addElement( new WeakReference( dictionary ) );

		// The first dictionary starts the thread with the default cycle if no cycle was set.
		if ( sync == null )
			setSyncCycle( DEFAULT_CYCLE );
	}

	static synchronized void removeDictionary( PersistentDictionary dictionary )
	{
		for ( int i=0; i<dictionaries.size(); i++ )
		if ( ((WeakReference)dictionaries.elementAt( i )).get() == dictionary )
		{
			dictionaries.removeElementAt( i );
			return;
		}
	}

// runnable

	public void run()
	{
		// The cycle is read again on each pass, and a non-positive value ends the thread.
		while ( cycle > 0 )
		{
			try { Thread.sleep( cycle ); } catch( Exception e ){}
			// Errors are swallowed so that one failing dictionary does not stop the thread.
			try { sync(); } catch( Throwable t ){}
		}
	}

// private

	static synchronized void sync()
	{
		// i advances only when an element is kept, because a removal shifts the later elements
		// down.
		for ( int i=0; i<dictionaries.size(); )
		{
			PersistentDictionary dictionary = (PersistentDictionary) ((WeakReference)dictionaries.elementAt( i )).get();
			if ( dictionary == null )
				dictionaries.removeElementAt( i );
			else
			{
				dictionary.sync();
				i++;
			}
		}
	}
}
