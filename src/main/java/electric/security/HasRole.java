/*
 * An IGuard that passes when at least one of its required roles appears among the roles the realm
 * reports for the name. The check compares every required role against every user role and returns
 * at the first match. In every other case it throws a SecurityException naming the user.
 */
package electric.security;

/**
 * the HasRole Guard ensures a realmed user has specified role
 */
public class HasRole implements IGuard
{
    private String[] roles;
    
    public HasRole()
    { }
    
    public HasRole( String role )
    {
        roles = new String[]{ role };    
    }

    public HasRole( String[] roles )
    {
        this.roles = roles;    
    }

    public void check( IRealm realm, String name ) throws SecurityException
    {
        String[] userRoles = realm.getRoles( name );
            
        // a user without any roles cannot have the required one
        if ( userRoles != null )
        {
            // Example: required {"admin","ops"} and user roles {"ops"} give no match for i=0 and a
            // match at i=1, j=0, so check returns.
            for ( int i=0; i<roles.length; i++ )
            {
                for ( int j=0; j<userRoles.length; j++ )
                {
                    if ( roles[ i ].equals(  userRoles[ j ] ) )
                    {
                        return;    
                    }
                }
            }
        }
                                                                                            
        throw new SecurityException( name+" does not have appropriate role" );
    }
}
