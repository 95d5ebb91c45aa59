/*
 * Receives the end of a Transaction; each added listener hears at most one call.
 */
package electric.transaction;

/**
 * Told when the transaction it was added to commits or rolls back.
 */
public interface ITransactionListener
{
	void commit( Transaction transaction );

	void rollback( Transaction transaction );
}
