/*
 * Tracks one current transaction per thread through a ThreadLocal and collects the listeners to
 * tell when it ends. Calling begin replaces whatever transaction the thread had without ending it.
 * commit and rollback first detach the listener list under the lock and then call the listeners
 * outside it. A listener added after that goes into the new empty list and is told only if the
 * transaction ends again.
 */
package electric.transaction;

import java.util.Vector;

/**
 * A transaction of one thread. begin makes a new transaction current for the calling thread, and
 * commit or rollback ends it and tells its listeners, in the order they were added.
 */
public final class Transaction
{
// fields

	private static final ThreadLocal currentTransaction = new ThreadLocal();
	private Vector listeners = new Vector();

// constructors

	private Transaction()
	{
	}

// static

	/**
	 * Returns the calling thread's transaction, or null when there is none.
	 */
	public static Transaction current()
	{
		return (Transaction) currentTransaction.get();
	}

	/**
	 * Starts a transaction that is current for the calling thread until it commits or rolls back.
	 */
	public static Transaction begin()
	{
		Transaction transaction = new Transaction();
		// Any earlier transaction of this thread stops being current but is not ended.
		currentTransaction.set( transaction );
		return transaction;
	}

// public

	public void addListener( ITransactionListener listener )
	{
		listeners.addElement( listener );
	}

	public void commit()
	{
		Vector ended = end();
		for ( int i=0; i<ended.size(); i++ )
			((ITransactionListener) ended.elementAt( i )).commit( this );
	}

	public void rollback()
	{
		Vector ended = end();
		for ( int i=0; i<ended.size(); i++ )
			((ITransactionListener) ended.elementAt( i )).rollback( this );
	}

// private

	/**
	 * Stops the transaction being current and hands back its listeners, so each is told once.
	 */
	private synchronized Vector end()
	{
		// Ending from another thread, or after a newer begin, leaves the calling thread's current
		// transaction as it is.
		if ( currentTransaction.get() == this )
			currentTransaction.set( null );

		Vector ended = listeners;
		listeners = new Vector();
		return ended;
	}
}
