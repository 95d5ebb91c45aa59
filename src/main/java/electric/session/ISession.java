/*
 * Declares a session contract: an id, creation and last-access times, an inactivity limit and
 * named attributes, plus expiry checking and invalidation.
 */
package electric.session;

import java.util.Enumeration;

public interface ISession
{

  public boolean expired();

  /**
   * SessionReaper calls this on each session whose expired() returned true, and ignores any
   * exception it throws.
   */
  public void invalidate() throws IllegalStateException;

  public boolean isNew() throws IllegalStateException;

  public long getCreationTime() throws IllegalStateException;

  public long getLastAccessedTime();

  public void accessed();

  public String getId();

  public void setMaxInactiveInterval( int interval );

  public int getMaxInactiveInterval();

  public Object getAttribute( String name ) throws IllegalStateException;

  public Enumeration getAttributeNames() throws IllegalStateException;

  public void setAttribute( String name, Object value ) throws IllegalStateException;

  public void removeAttribute( String name ) throws IllegalStateException;

  public Object getValue( String name ) throws IllegalStateException;

}
