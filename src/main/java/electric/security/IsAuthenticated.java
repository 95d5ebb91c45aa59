/*
 * The empty check consults neither the realm nor the name and never throws.
 */
package electric.security;

/**
 * the IsAuthenticated Guard adds no requirement of its own; its check always passes.
 */
public class IsAuthenticated implements IGuard
{
    public IsAuthenticated()
    { }
    
    public void check( IRealm realm, String name ) throws SecurityException
    { }
}
