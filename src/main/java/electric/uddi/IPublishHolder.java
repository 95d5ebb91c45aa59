/*
 * Exposes one IPublish instance through a single getter.
 */
package electric.uddi;

public interface IPublishHolder
	{
	IPublish getIPublish();
	}
