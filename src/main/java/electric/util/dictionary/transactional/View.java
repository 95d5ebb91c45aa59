/*
 * Overlays one transaction's pending puts and removes on a PersistentDictionary. Reads check
 * keyToOperation first and fall back to the persistent dictionary; writes only record a Put or
 * Remove. As a listener of the transaction, the view applies every recorded operation on commit
 * and drops them on rollback.
 */
package electric.util.dictionary.transactional;

import electric.transaction.ITransactionListener;
import electric.transaction.Transaction;
import electric.util.dictionary.DictionaryElements;
import electric.util.dictionary.persistent.PersistentDictionary;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * What one transaction sees of a TransactionalDictionary: the persistent entries with the
 * transaction's own puts and removes laid over them. Commit writes those changes to the
 * persistent dictionary and rollback drops them; either way the view is then removed.
 */
final class View extends Dictionary implements ITransactionListener
{
// fields

	private TransactionalDictionary transactionalDictionary;
	/**
	 * Only the latest operation per key is kept, so a put followed by a remove of that key commits
	 * as a single remove.
	 */
	private Hashtable keyToOperation = new Hashtable();

// constructors

	View( TransactionalDictionary transactionalDictionary, Transaction transaction )
	{
		this.transactionalDictionary = transactionalDictionary;
		transaction.addListener( this );
	}

// public

	public String toString()
	{
		return "View( "+keyToOperation+" )";
	}

// dictionary

	public synchronized Object get( Object key )
	{
		Operation operation = (Operation) keyToOperation.get( key );
		// A recorded Remove yields null, so a removed key reads as absent even while the
		// persistent dictionary still holds it.
		return operation == null ? getPersistentDictionary().get( key ) : operation.getValue();
	}

	public synchronized Object put( Object key, Object value )
	{
		// Keys must be strings, as in the persistent dictionary that commit writes to.
		if ( !(key instanceof String) )
			throw new IllegalArgumentException( "key must be a string" );

		// Read through get, so the returned old value includes earlier changes made in this
		// transaction.
		Object oldValue = get( key );
		keyToOperation.put( key, new Put( value ) );
		return oldValue;
	}

	public synchronized Object remove( Object key )
	{
		Object oldValue = get( key );
		// A Remove is recorded even for a key that is absent everywhere; commit then passes that
		// key to the persistent dictionary's remove.
		keyToOperation.put( key, new Remove() );
		return oldValue;
	}

	public int size()
	{
		int size = 0;
		for ( Enumeration keys = keys(); keys.hasMoreElements(); keys.nextElement() )
			size++;
		return size;
	}

	public boolean isEmpty()
	{
		return !keys().hasMoreElements();
	}

	public Enumeration keys()
	{
		return new ViewEnumeration( this );
	}

	public Enumeration elements()
	{
		return new DictionaryElements( this );
	}

// transaction listener

	public void commit( Transaction transaction )
	{
		try
		{
			PersistentDictionary dictionary = getPersistentDictionary();
			// While the lock is held, other code synchronized on the dictionary cannot run between
			// the individual operations.
			synchronized( dictionary )
			{
				Enumeration keys = keyToOperation.keys();
				while ( keys.hasMoreElements() )
				{
					String key = (String) keys.nextElement();
					((Operation) keyToOperation.get( key )).apply( dictionary, key );
				}
			}
		}
		finally
		{
			// In finally, so the view is dropped even when an operation fails partway; operations
			// applied before the failure stay applied.
			transactionalDictionary.removeView( transaction );
		}
	}

	public void rollback( Transaction transaction )
	{
		transactionalDictionary.removeView( transaction );
	}

// package

	/**
	 * get the cached object without loading it.
	 */
	synchronized Object peek( Object key )
	{
		Operation operation = (Operation) keyToOperation.get( key );
		// Same lookup as get, except that a key with no operation goes to the persistent
		// dictionary's peek.
		return operation == null ? getPersistentDictionary().peek( key ) : operation.getValue();
	}

	PersistentDictionary getPersistentDictionary()
	{
		return transactionalDictionary.getPersistentDictionary();
	}

	Operation getOperation( String key )
	{
		return (Operation) keyToOperation.get( key );
	}

	Enumeration getOperationKeys()
	{
		return keyToOperation.keys();
	}
}
