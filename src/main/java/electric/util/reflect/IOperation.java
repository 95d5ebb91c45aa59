/*
 * Describes one callable operation of a binding, so reflection code can match a call by name and
 * argument types.
 */
package electric.util.reflect;

/**
 * An operation of a binding, as matched by Reflect.getOperation against the name and arguments of
 * a call.
 */
public interface IOperation
{
	String getMethodName();

	/**
	 * True for a one-way operation, whose Java method ends with an Async argument.
	 */
	boolean isAsync();

	int getInArgCount();

	Class[] getArgClasses() throws ClassNotFoundException;

	Class[] getInArgClasses() throws ClassNotFoundException;
}
