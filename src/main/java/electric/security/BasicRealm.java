/*
 * In-memory realm keeping principals, credentials and roles in three separate tables keyed by user
 * name. The tables are independent, so a name can have roles or credentials without a principal.
 * The convenience addPrincipal forms create a BasicPrincipal and fill the other tables under the
 * same name. Hashtable rejects null keys and values, so null names, credentials or role arrays
 * throw NullPointerException.
 */
package electric.security;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * a BasicRealm stores principals, credentials and roles in memory
 */
public class BasicRealm implements IRealm
{
    private String    name;
    private Hashtable nameToPrincipal   = new Hashtable();
    private Hashtable nameToCredentials = new Hashtable();
    private Hashtable nameToRoles       = new Hashtable();
    
    public BasicRealm( String name )
    {
        this.name = name;    
    }

    public String getName()
    {
        return name;
    }

    public Enumeration getPrincipals()
    {
        return nameToPrincipal.elements();
    }

    public Principal getPrincipal( String name )
    {
        return (Principal) nameToPrincipal.get( name );
    }
   
    public void addPrincipal( Principal principal )
    {
        // Keyed by the principal's own name; adding a second principal with the same name replaces
        // the first.
        nameToPrincipal.put( principal.getName(), principal );
    }

    public BasicPrincipal addPrincipal( String name, Object credentials, String[] roles )
    {
        BasicPrincipal principal = addPrincipal( name, credentials );        
        setRoles( name, roles );
        return principal;
    }
    
    public BasicPrincipal addPrincipal( String name, Object credentials )
    {
        BasicPrincipal principal = new BasicPrincipal( name );
        addPrincipal( principal );
        setCredentials( name, credentials );
        return principal;
    }

    public void setRoles( String name, String[] roles )
    {
        nameToRoles.put( name, roles );
    }

    public String[] getRoles( String name )
    {
        return (String[]) nameToRoles.get( name );
    }

    public void setCredentials( String name, Object credentials )
    {
        nameToCredentials.put( name, credentials );
    }

    public Object getCredentials( String name )
    {
        return nameToCredentials.get( name );
    }

    /**
     * Calls equals on the supplied credentials, so null credentials throw. An unknown name
     * compares against null and, for a conforming equals, fails.
     */
    public boolean authenticate( String name, Object credentials )
    {
        return credentials.equals( nameToCredentials.get( name ) );
    }
}
