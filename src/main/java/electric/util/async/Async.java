/*
 * The constructor ignores its transport; isAsyncSignature only inspects the last parameter type.
 */
package electric.util.async;

/**
 * The trailing argument of a one-way method. A method whose last parameter is Async has an
 * asynchronous signature.
 */
public class Async
{
  public Async( IAsyncTransport transport )
  {
  }

  /**
   * Returns true if the last of the types is Async; a null entry does not count.
   */
  public static boolean isAsyncSignature( Class[] types )
  {
    // Subclasses count too, through isAssignableFrom; an empty array gives false.
    return types.length > 0 && types[ types.length - 1 ] != null && Async.class.isAssignableFrom( types[ types.length - 1 ] );
  }
}
