/*
 * Holds IGuard objects under pattern strings, and guards are added and enumerated per pattern.
 */
package electric.net.http.security;

import electric.security.IGuard;

import java.util.Enumeration;

public interface IGuards
{
    public boolean isEmpty();
    
    public Enumeration getGuards( String pattern );

    public void addGuard( String pattern, IGuard guard );
}
