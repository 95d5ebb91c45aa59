package electric.util.async;

/**
 * The transport an asynchronous (one-way) message arrived on. A SOAPMessage carries one, and the
 * Async argument handed to the target method wraps it.
 */
public interface IAsyncTransport
{
}
