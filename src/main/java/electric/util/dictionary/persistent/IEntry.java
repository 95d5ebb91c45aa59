/*
 * Values that handle their own storage through these two callbacks.
 */
package electric.util.dictionary.persistent;

/**
 * A value that stores itself. PersistentDictionary asks it to save or delete itself instead of
 * writing or deleting an XML file for it.
 */
public interface IEntry
{
	void saveEntry();

	void deleteEntry();
}
