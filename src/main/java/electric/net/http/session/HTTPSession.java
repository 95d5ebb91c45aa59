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

public final
class HTTPSession implements HttpSession, ISession
{
  private static final Random random = new SecureRandom();
  private static long defaultMaxInactiveInterval = 1000 * 60 * 5; //5 min
  private String id;
  private long creationTime;
  private long lastAccessTime;
  private long maxInactiveInterval = defaultMaxInactiveInterval;
  private boolean invalidated;
  private Hashtable attributes = new Hashtable();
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
    return "HTTPSession( id="+id+", created="+new Date( creationTime )+", accessed="+new Date(lastAccessTime)+", timeout="+maxInactiveInterval+", invalidated="+invalidated+" )";
  }

  public String
  getId()
  {
    return id;
  }

  public long
  getCreationTime()
    throws IllegalStateException
  {
    checkValid();
    return creationTime;
  }

  public void
  setMaxInactiveInterval( int seconds )
  {
    maxInactiveInterval = (seconds*1000);
  }

  public int
  getMaxInactiveInterval()
  {
    return (int)(maxInactiveInterval/1000);
  }

  public boolean
  isNew()
    throws IllegalStateException
  {
    checkValid();
    return lastAccessTime==0;
  }

  public long
  getLastAccessedTime()
  {
    return lastAccessTime;
  }
  
  public void
  accessed()
  {
    this.lastAccessTime = System.currentTimeMillis();
  }

  public boolean
  expired()
  {
    // a negative interval means the session never times out
    if ( maxInactiveInterval<0 )
      return false;
    
    if ( lastAccessTime==0 )
      return System.currentTimeMillis()-creationTime>maxInactiveInterval;
      
    return System.currentTimeMillis()-lastAccessTime>maxInactiveInterval;
  }
  
  public static void
  setDefaultMaxInactiveInterval( int seconds )
  {
    defaultMaxInactiveInterval = (seconds*1000);    
  }
  
  public static int
  getDefaultMaxInactiveInterval()
  {
    return (int)(defaultMaxInactiveInterval/1000);
  }

  public Object
  getAttribute( String name )
    throws IllegalStateException
  {
    checkValid();
    return attributes.get( name );
  }

  public Enumeration
  getAttributeNames()
    throws IllegalStateException
  {
    checkValid();
    return attributes.keys();
  }

  public void
  setAttribute( String name, Object value )
    throws IllegalStateException
  {
    checkValid();    
    attributes.put( name, value );
    
    if ( value instanceof HttpSessionBindingListener ) {
      HttpSessionBindingEvent event = new HttpSessionBindingEvent( this, name );
      ((HttpSessionBindingListener)value).valueBound( event );
    }
  }

  public void
  removeAttribute( String name )
    throws IllegalStateException
  {
    checkValid();
    
    Object value = attributes.remove( name );

    if ( value instanceof HttpSessionBindingListener ) {
      HttpSessionBindingEvent event = new HttpSessionBindingEvent( this, name );
      ((HttpSessionBindingListener)value).valueUnbound( event );
    }    
  }
  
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

  public synchronized void
  invalidate()
    throws IllegalStateException
  {
    checkValid();
    
    Enumeration enumeration = attributes.keys();
    while ( enumeration.hasMoreElements() ) {
      String name = (String)enumeration.nextElement();
      removeAttribute( name );
    }
    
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
