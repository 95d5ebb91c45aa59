/*
 * An Operation holding a value: getValue shows it inside the transaction, and apply stores it at
 * commit.
 */
package electric.util.dictionary.transactional;

import electric.util.dictionary.persistent.PersistentDictionary;

/**
 * Puts a value.
 */
final class Put extends Operation
{
	private Object value;

	Put( Object value )
	{
		this.value = value;
	}

	public String toString()
	{
		return "Put( "+value+" )";
	}

	Object getValue()
	{
		return value;
	}

	void apply( PersistentDictionary dictionary, String key )
	{
		dictionary.put( key, value );
	}
}
