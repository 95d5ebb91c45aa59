/*
 * Gives category handling one shape across entries such as Business.
 */
package electric.uddi;

/**
 * An entry that carries a categoryBag.
 */
public interface ICategorized
	{
	void addCategory( Category category );

	void removeCategory( Category category );

	Category[] getCategories();
	}
