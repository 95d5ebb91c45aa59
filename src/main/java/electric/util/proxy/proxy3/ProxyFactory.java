/*
 * Builds proxies through java.lang.reflect.Proxy, wrapping the caller's IInvocationHandler in an
 * adapter that forwards each call unchanged.
 */
package electric.util.proxy.proxy3;

import electric.util.proxy.IInvocationHandler;
import electric.util.proxy.IProxyFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes proxies with java.lang.reflect.Proxy.
 */
public final class ProxyFactory implements IProxyFactory
{
  public Object newProxy( ClassLoader loader, Class[] interfaces, IInvocationHandler handler )
  {
    return Proxy.newProxyInstance( loader, interfaces, new Handler( handler ) );
  }

  /**
   * Adapts IInvocationHandler to InvocationHandler. A checked exception from the handler that the
   * interface method does not declare reaches the caller wrapped in UndeclaredThrowableException.
   */
  private static final class Handler implements InvocationHandler
  {
    private IInvocationHandler handler;

    Handler( IInvocationHandler handler )
    {
      this.handler = handler;
    }

    public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
    {
      return handler.invoke( proxy, method, args );
    }
  }
}
