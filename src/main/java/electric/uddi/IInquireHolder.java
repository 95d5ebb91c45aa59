/*
 * Exposes one IInquire instance through a single getter.
 */
package electric.uddi;

public interface IInquireHolder
	{
	IInquire getIInquire();
	}
