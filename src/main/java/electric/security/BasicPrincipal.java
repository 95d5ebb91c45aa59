/*
 * A Principal that only carries the name given to its constructor, with no credentials or roles.
 */
package electric.security;

import java.security.Principal;

/**
 * a BasicPrincipal is identified by name
 */
public class BasicPrincipal implements Principal
{
    private String name;
    
    public BasicPrincipal( String name )
    {
        this.name = name;    
    }
    
    public String getName()
    {
        return name;    
    }

}
