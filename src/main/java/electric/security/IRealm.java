/*
 * Lookups by user name for a principal and its roles, plus a credential check; HasRole reads
 * getRoles.
 */
package electric.security;

import java.security.Principal;

/**
 * a Realm contains Roles
 */
public interface IRealm
{
    public String getName();
    
    public Principal getPrincipal( String name );
    
    public String[] getRoles( String name );
    
    public boolean authenticate( String name, Object credentials );
}
