package electric.security;

/**
 * a Guard decides whether a user of a realm may pass
 */
public interface IGuard
{
    /**
     * throws a SecurityException if the named user may not pass
     */
    public void check( IRealm realm, String name ) throws SecurityException;
}
