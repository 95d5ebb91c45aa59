/*
 * Predicate over nodes; write methods in this package take one as a parameter.
 */
package electric.xml;

public interface INodeSelector
{
	public boolean select( Node node );
}
