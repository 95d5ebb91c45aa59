/*
 * Factory contract that lets callers create proxies without depending on how they are built.
 */
package electric.util.proxy;

/**
 * Makes objects that implement the given interfaces and pass each call to a handler.
 */
public interface IProxyFactory
{
  Object newProxy( ClassLoader loader, Class[] interfaces, IInvocationHandler handler );
}
