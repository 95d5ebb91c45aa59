/*
 * Routes each Dictionary call either to a shared PersistentDictionary or to a View for the calling
 * thread's current transaction. A View is created on the first call inside a transaction and stays
 * in transactionToView until removeView drops it. The persistent dictionary is built deferred, so
 * its directory appears only on the first put.
 */
package electric.util.dictionary.transactional;

import electric.transaction.Transaction;
import electric.util.dictionary.persistent.PersistentDictionary;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class TransactionalDictionary extends Dictionary
{
// fields

	private PersistentDictionary persistentDictionary;
	/**
	 * Maps a Transaction to its View; entries are added by getDictionary and removed only by
	 * removeView.
	 */
	private Hashtable transactionToView = new Hashtable();

// constructors

	public TransactionalDictionary( String root )
	{
		this( root, false );
	}

	public TransactionalDictionary( String root, boolean clear )
	{
		// Deferred mode: no directory is created until something is put.
		this.persistentDictionary = new PersistentDictionary( root, clear, true );
	}

// public

	public String toString()
	{
		return "TransactionalDictionary( "+persistentDictionary+", views "+transactionToView+" )";
	}

	public String getRoot()
	{
		return persistentDictionary.getRoot();
	}

	public void delete()
	{
		persistentDictionary.delete();
	}

// dictionary

	public Object get( Object key )
	{
		return getDictionary().get( key );
	}

	public Object put( Object key, Object element )
	{
		return getDictionary().put( key, element );
	}

	public Object remove( Object key )
	{
		return getDictionary().remove( key );
	}

	public int size()
	{
		return getDictionary().size();
	}

	public boolean isEmpty()
	{
		return getDictionary().isEmpty();
	}

	public Enumeration keys()
	{
		return getDictionary().keys();
	}

	public Enumeration elements()
	{
		return getDictionary().elements();
	}

// package

	Object load( Object key )
	{
		// Always reads the stored file, bypassing any view of the current transaction.
		return persistentDictionary.load( key );
	}

	public Object peek( Object key )
	{
		Dictionary dictionary = getDictionary();
		if ( dictionary instanceof PersistentDictionary )
			return ((PersistentDictionary)dictionary).peek( key );
		else
			return ((View)dictionary).peek( key );
	}

	public void setSync( boolean sync )
	{
		persistentDictionary.setSync( sync );
	}

	public boolean getSync()
	{
		return persistentDictionary.getSync();
	}

	private synchronized Dictionary getDictionary()
	{
		// With no current transaction, calls go straight to the persistent dictionary.
		Transaction transaction = Transaction.current();
		if ( transaction == null )
			return persistentDictionary;
		else
		{
			View view = (View) transactionToView.get( transaction );
			// getDictionary is synchronized, so concurrent calls within one transaction still
			// share a single View.
			if ( view == null )
				transactionToView.put( transaction, view = new View( this, transaction ) );
			return view;
		}
	}

	void removeView( Transaction transaction )
	{
		transactionToView.remove( transaction );
	}

	public PersistentDictionary getPersistentDictionary()
	{
		return persistentDictionary;
	}

	public boolean getEncoded()
	{
		return persistentDictionary.getEncoded();
	}

	public void setEncoded( boolean encoded )
	{
		persistentDictionary.setEncoded( encoded );
	}
}
