/*
 * Callback that receives each proxied call with the proxy, the method and its arguments.
 */
package electric.util.proxy;

import java.lang.reflect.Method;

/**
 * Receives every call made on a proxy from an IProxyFactory.
 */
public interface IInvocationHandler
{
  Object invoke( Object proxy, Method method, Object[] args ) throws Throwable;
}
