/*
 * Keeps the state of one HTTP session for servlet code: an id, creation and last-access times, an
 * idle timeout and a table of named attributes. The owning HTTPContext creates it, and each
 * request calls accessed() while expired() decides when the session is stale. lastAccessTime stays
 * zero until the first accessed() call, which is how isNew() and expired() tell a fresh session
 * apart. Attribute changes notify values that implement HttpSessionBindingListener. invalidate()
 * unbinds every attribute, drops the session from its context by id and then marks it invalid,
 * after which the guarded accessors throw IllegalStateException.
 */
package electric.net.http.session;

import electric.net.http.HTTPContext;
import electric.session.ISession;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/*
 * Internal implementation of the HttpSession interface.
 *
 */
public final
class HTTPSession implements HttpSession, ISession
{
  /**
   * Ids come from one SecureRandom shared by all sessions, so one id gives no help in predicting
   * another.
   */
  private static final Random random = new SecureRandom();
  /**
   * Held in milliseconds, so 300000 is five minutes. Each session copies this value when it is
   * constructed, so later changes leave existing sessions alone.
   */
  private static long defaultMaxInactiveInterval = 1000 * 60 * 5; //5 min
  /**
   * Decimal text built from the shared random generator and fixed for the life of the session;
   * invalidate() uses it as the key to remove the session from its context.
   */
  private String id;
  private long creationTime;
  /**
   * Zero until accessed() is first called; isNew() and expired() both read zero as never accessed.
   */
  private long lastAccessTime;
  /**
   * Milliseconds. A negative value makes expired() always return false.
   */
  private long maxInactiveInterval = defaultMaxInactiveInterval;
  /**
   * Set only at the very end of invalidate(); once true, checkValid() makes every guarded method
   * throw.
   */
  private boolean invalidated;
  /**
   * Maps attribute name to value. setAttribute sends a null value to removeAttribute, so this
   * table never receives a null value.
   */
  private Hashtable attributes = new Hashtable();
  /**
   * Owner of this session, told to forget it by id when the session is invalidated.
   */
  private HTTPContext context;

  public
  HTTPSession( HTTPContext context )
  {
    this.context = context;
    creationTime = System.currentTimeMillis();
    id = Long.toString( Math.abs(random.nextLong()) );
  }
  
  public String
  toString()
  {
    // Both times are shown as dates, so a session that was never accessed shows the epoch as its
    // access time because lastAccessTime is still zero.
    return "HTTPSession( id="+id+", created="+new Date( creationTime )+", accessed="+new Date(lastAccessTime)+", timeout="+maxInactiveInterval+", invalidated="+invalidated+" )";
  }

  /**
   * Return the session identifier associated with this session.
   */
  public String
  getId()
  {
    return id;
  }

  /**
   * The time the session was created.
   * @exception IllegalStateException if this method is called on an
   * invalidated session...
   */
  public long
  getCreationTime()
    throws IllegalStateException
  {
    checkValid();
    return creationTime;
  }

  /**
   * Specifies the maximum interval between requests in which this session
   * will remain active.
   * @param seconds number of seconds between session requests
   */
  public void
  setMaxInactiveInterval( int seconds )
  {
    // Stored as milliseconds for this session only, so 1800 seconds becomes 1800000. A negative
    // argument stays negative and turns off expiry in expired().
    maxInactiveInterval = (seconds*1000);
  }

  /**
   * Maximum number of seconds between requests in which the session
   * will remain active.
   */
  public int
  getMaxInactiveInterval()
  {
    // Integer division turns milliseconds back into seconds, so the default 300000 reads as 300.
    return (int)(maxInactiveInterval/1000);
  }

  /**
   * Test if the session is new. A new session iea session hasn't been
   * accessed yet...
   * @exception IllegalStateException if this method is called on an
   * invalidated session...
   */
  public boolean
  isNew()
    throws IllegalStateException
  {
    checkValid();
    // True only until the first accessed() call sets a non-zero time.
    return lastAccessTime==0;
  }

  /**
   * The time this session was last accessed.
   */
  public long
  getLastAccessedTime()
  {
    // Not guarded by checkValid(), so it still answers after invalidation, and it returns 0 for a
    // session that was never accessed.
    return lastAccessTime;
  }
  
  /**
   * Called to update the time the session was last accessed.
   */
  public void
  accessed()
  {
    this.lastAccessTime = System.currentTimeMillis();
  }

  /**
   * Test if this session expired. A session expired if the time since
   * last access is greater than maxInactiveInterval
   */
  public boolean
  expired()
  {
    // a negative interval means the session never times out
    if ( maxInactiveInterval<0 )
      return false;
    
    // Before the first access the idle time counts from creation, so a session that is created but
    // never used still times out. With the default of 300000 ms, a session created at t=0 and
    // never accessed is expired at t=300001 but not at t=300000, because the test is strictly
    // greater.
    if ( lastAccessTime==0 )
      return System.currentTimeMillis()-creationTime>maxInactiveInterval;
      
    return System.currentTimeMillis()-lastAccessTime>maxInactiveInterval;
  }
  
  /**
   * Set default idle inactive interval in seconds.
   */
  public static void
  setDefaultMaxInactiveInterval( int seconds )
  {
    // Only sessions constructed after this call see the new value, because each session copies the
    // default when its field is initialized.
    defaultMaxInactiveInterval = (seconds*1000);    
  }
  
  /**
   * Get default idle inactive interval in seconds.
   */
  public static int
  getDefaultMaxInactiveInterval()
  {
    return (int)(defaultMaxInactiveInterval/1000);
  }

  /**
   * Get the attribute of a session by name.
   * @return the object bound to the given attribute
   * @exception IllegalStateException if this method is called on an
   * invalidated session...
   */
  public Object
  getAttribute( String name )
    throws IllegalStateException
  {
    checkValid();
    // Returns null for a name that was never set or has been removed.
    return attributes.get( name );
  }

  /**
   * Get an enumeration of the attribute names of a session.
   * @exception IllegalStateException if this method is called on an
   * invalidated session...
   */
  public Enumeration
  getAttributeNames()
    throws IllegalStateException
  {
    checkValid();
    return attributes.keys();
  }

  /**
   * Set the attribute of a session by name.
   * @exception IllegalStateException if this method is called on an
   * invalidated session...
   */
  public void
  setAttribute( String name, Object value )
    throws IllegalStateException
  {
    checkValid();    

    // A null value removes the attribute, as the Servlet API has it.
    if ( value == null ) {
      removeAttribute( name );
      return;
    }

    // Replaces any earlier value stored under the same name. The listener is told only after the
    // value is stored, so inside valueBound it can already see itself through getAttribute.
    attributes.put( name, value );
    
    if ( value instanceof HttpSessionBindingListener ) {
      HttpSessionBindingEvent event = new HttpSessionBindingEvent( this, name );
      ((HttpSessionBindingListener)value).valueBound( event );
    }
  }

  /**
   * Remove the attribute of a session by name.
   * @exception IllegalStateException if this method is called on an
   * invalidated session...
   */
  public void
  removeAttribute( String name )
    throws IllegalStateException
  {
    checkValid();
    
    // remove returns null for an unknown name, and the instanceof test is false for null, so
    // removing a missing name does nothing.
    Object value = attributes.remove( name );

    if ( value instanceof HttpSessionBindingListener ) {
      HttpSessionBindingEvent event = new HttpSessionBindingEvent( this, name );
      ((HttpSessionBindingListener)value).valueUnbound( event );
    }    
  }
  
  /**
   * These older API names delegate, so they share the validity check and the listener calls.
   */
  public Object
  getValue( String name )
    throws IllegalStateException
  {
    return getAttribute( name );
  }

  public void
  putValue( String name, Object value )
    throws IllegalStateException
  {
    setAttribute( name, value );
  }

  public void
  removeValue( String name )
    throws IllegalStateException
  {
    removeAttribute( name );
  }

  public String[]
  getValueNames()
    throws IllegalStateException
  {
    return null;
  }

  /**
   * Invalidate the session: remove all attributes and set the invalidated flag.
   * @exception IllegalStateException if this method is called on an
   * invalidated session...
   */
  public synchronized void
  invalidate()
    throws IllegalStateException
  {
    checkValid();
    
    // Every attribute goes through removeAttribute so each listener value receives valueUnbound.
    // This has to happen before invalidated is set, or checkValid would throw inside
    // removeAttribute.
    Enumeration enumeration = attributes.keys();
    while ( enumeration.hasMoreElements() ) {
      String name = (String)enumeration.nextElement();
      removeAttribute( name );
    }
    
    // The flag is set last so the removals above still pass checkValid; a second call to
    // invalidate then throws IllegalStateException.
    context.removeSession( id );    
    invalidated = true;
  }

  private void
  checkValid()
    throws IllegalStateException
  {
    if ( invalidated )
      throw new IllegalStateException( "invalidated session" );
  }
  
  public HttpSessionContext
  getSessionContext()
  {
    return null;
  }
}
