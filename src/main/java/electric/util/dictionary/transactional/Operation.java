package electric.util.dictionary.transactional;

import electric.util.dictionary.persistent.PersistentDictionary;

/**
 * A change made to one key inside a transaction, kept by the View until commit.
 */
abstract class Operation
{
	/**
	 * Returns the value the key has inside the transaction after this change.
	 */
	abstract Object getValue();

	/**
	 * Makes the change in the persistent dictionary.
	 */
	abstract void apply( PersistentDictionary dictionary, String key );
}
