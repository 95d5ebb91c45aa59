/*
 * An Operation that reads as null inside the transaction and removes the key at commit.
 */
package electric.util.dictionary.transactional;

import electric.util.dictionary.persistent.PersistentDictionary;

/**
 * Removes a key.
 */
final class Remove extends Operation
{
	public String toString()
	{
		return "Remove()";
	}

	Object getValue()
	{
		return null;
	}

	void apply( PersistentDictionary dictionary, String key )
	{
		dictionary.remove( key );
	}
}
