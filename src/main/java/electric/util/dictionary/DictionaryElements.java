/*
 * Enumerates a dictionary's values by walking its keys and looking each one up.
 */
package electric.util.dictionary;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Enumerates the values of a dictionary by getting the value of each of its keys.
 */
public final class DictionaryElements implements Enumeration
{
// fields

	private Dictionary dictionary;
	private Enumeration keys;

// constructors

	public DictionaryElements( Dictionary dictionary )
	{
		this.dictionary = dictionary;
		keys = dictionary.keys();
	}

// enumeration

	public boolean hasMoreElements()
	{
		return keys.hasMoreElements();
	}

	public Object nextElement()
	{
		// Each value is fetched when it is requested, so it reflects the dictionary at that
		// moment.
		return dictionary.get( keys.nextElement() );
	}
}
