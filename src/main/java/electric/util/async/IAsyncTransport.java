package electric.util.async;

/**
 * The transport an asynchronous (one-way) message arrived on. A SOAPMessage carries one.
 */
public interface IAsyncTransport
{
}
