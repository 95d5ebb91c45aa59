package electric.util.dictionary.transactional;

import electric.util.dictionary.persistent.PersistentDictionary;

import java.util.Enumeration;

/**
 * Enumerates the keys visible inside a transaction: first the persistent keys it did not remove,
 * then the keys it put that are not yet persisted.
 */
final class ViewEnumeration implements Enumeration
{
// fields

	private View view;
	private PersistentDictionary dictionary;
	private boolean persistent=true;
	private Enumeration keys;
	private String key=null;

// constructors

	ViewEnumeration( View view )
	{
		this.view = view;
		dictionary = view.getPersistentDictionary();
		keys = dictionary.keys();
		// Prefetches the first key. A null key means the enumeration is exhausted.
		advance();
	}

// enumeration

	public boolean hasMoreElements()
	{
		return key != null;
	}

	public Object nextElement()
	{
		String key = this.key;
		advance();
		return key;
	}

// private

	private void advance()
	{
		if ( persistent ) // next element is from the persistent dictionary
		{
			for ( ;; )
			{
				if ( keys.hasMoreElements() )
				{
					key = (String) keys.nextElement();
					Operation operation = view.getOperation( key );
					if ( !(operation instanceof Remove) ) // not removed in transaction...
						return; // found the next element
				}
				else
				{
					persistent = false; // no more persistent elements
					key = null;
					keys = view.getOperationKeys();
					break;
				}
			}
		}
		for ( ;; )
		{
			if ( keys.hasMoreElements() )
			{
				key = (String) keys.nextElement();
				Operation operation = view.getOperation( key );
				// Keys already persisted were returned in the first phase, so they are skipped
				// here to avoid duplicates. The get call may load the value from its file.
				if ( operation instanceof Put && dictionary.get( key ) == null )
					return; // found the next element
			}
			else
			{
				key = null; // no more elements
				return;
			}
		}
	}
}
