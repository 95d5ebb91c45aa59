package electric.net.http;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 * Session attributes plus timing; times are held in milliseconds while the servlet API speaks in
 * seconds.
 */
public final class HTTPSession implements HttpSession
{
    /**
     * Ids must not be guessable, hence SecureRandom rather than Random.
     */
    final static Random random = new SecureRandom();
    /**
     * In milliseconds, 500 seconds.
     */
    static long defaultMaxInactiveInterval = 500000;
    
    String id;
    long creationTime;
    long lastAccessTime;
    long maxInactiveInterval = defaultMaxInactiveInterval;
    boolean invalidated;
    Hashtable attributes = new Hashtable();
    HTTPContext context;
    
    public HTTPSession( HTTPContext context )
    {
        this.context = context;
        creationTime = System.currentTimeMillis();
        // Math.abs of Long.MIN_VALUE stays negative, so an id can in rare cases start with '-'.
        id = Long.toString( Math.abs( random.nextLong() ) );
    }
    
    public String toString()
    {
        return new StringBuffer().append( "HTTPSession( id=" ).append( id )
                                        .append( ", created=" ).append( new Date(creationTime) )
                                        .append( ", accessed=" ).append( new Date(lastAccessTime) )
                                        .append( ", timeout=" ).append( maxInactiveInterval )
                                        .append( ", invalidated=" ).append( invalidated )
                                        .append( " )" ).toString();
    }
    
    public String getId()
    {
        return id;
    }
    
    public long getCreationTime() throws IllegalStateException
    {
        checkValid();
        return creationTime;
    }
    
    /**
     * sets the amount of inactive time in seconds that can elapse before the session will be invalidated
     *  a negative value means the session will never timeout
     */
    public void setMaxInactiveInterval( int seconds )
    {
        // Stored in milliseconds; any negative value disables expiry in expired().
        maxInactiveInterval = seconds*1000;
    }
    
    /**
     * returns the amount of time in seconds a session is allowed to remain inactive before being eligible for
     * invalidation
     */
    public int getMaxInactiveInterval()
    {
        // The cast truncates, so the returned value matches what was set as long as it was given
        // in whole seconds.
        return (int) (maxInactiveInterval/1000);
    }
    
    public boolean isNew() throws IllegalStateException
    {
        checkValid();
        // Stays new until accessed() is first called.
        return lastAccessTime == 0;
    }
    
    public long getLastAccessedTime()
    {
        return lastAccessTime;
    }
    
    public void accessed()
    {
        lastAccessTime = System.currentTimeMillis();
    }
    
    public boolean expired()
    {
        // A session never accessed is timed from its creation instead of from the last access.
        if ( maxInactiveInterval < 0 )
            return false;
        else if ( lastAccessTime == 0 )
            return System.currentTimeMillis() - creationTime > maxInactiveInterval;
        else 
            return System.currentTimeMillis() - lastAccessTime > maxInactiveInterval;
    }
    
    /**
     * sets the default amount of inactive time in seconds for new HTTPSessions
     */
    public static void setDefaultMaxInactiveInterval( int seconds )
    {
        // Applies only to sessions created afterwards; existing sessions keep their own interval.
        defaultMaxInactiveInterval = seconds*1000;
    }
    
    /**
     * returns the default amount of inactive time for HTTPSessions in seconds
     */
    public static int getDefaultMaxInactiveInterval()
    {
        return (int) (defaultMaxInactiveInterval/1000);
    }
    
    /**
     * returns an attribute value
     */
    public Object getAttribute( String name ) throws IllegalStateException
    {
        checkValid();
        return attributes.get( name );
    }
    
    /**
     * returns an enumeration of attribute names
     */
    public Enumeration getAttributeNames() throws IllegalStateException
    {
        checkValid();
        return attributes.keys();
    }
    
    /**
     * sets an attribute value. if value implements HttpSessionBindingListener then
     * its valueBound will be called
     */
    public void setAttribute( String name, Object value ) throws IllegalStateException
    {
        checkValid();

        // a null value removes the attribute, as the Servlet API has it
        if ( value == null )
        {
            removeAttribute( name );
            return;
        }

        attributes.put( name, value );
        
        // The listener is told only after the value is stored, so it can already read it through
        // the session.
        if ( value instanceof HttpSessionBindingListener )
        {
            HttpSessionBindingEvent event = new HttpSessionBindingEvent( this, name );
            ((HttpSessionBindingListener)value).valueBound( event );
        }
    }
    
    /**
     * removes the given attribute. If the attribute implements HttpSessionBindingListener then
     * it will receive a notification
     */
    public void removeAttribute( String name ) throws IllegalStateException
    {
        checkValid();
        Object value = attributes.remove( name );
        
        // A null from remove, for an absent name, is not an instance, so no event is sent.
        if ( value instanceof HttpSessionBindingListener )
        {
            HttpSessionBindingEvent event = new HttpSessionBindingEvent( this, name );
            ((HttpSessionBindingListener)value).valueUnbound( event );
        }
    }
    
    /**
     * @deprecated
     */
    public Object getValue( String name ) throws IllegalStateException
    {
        return getAttribute( name );
    }
    
    /**
     * @deprecated
     */
    public void putValue( String name, Object value ) throws IllegalStateException
    {
        setAttribute( name, value );
    }
    
    /**
     * @deprecated
     */
    public void removeValue( String name ) throws IllegalStateException
    {
        removeAttribute( name );
    }
    
    /**
     * @deprecated
     */
    public String[] getValueNames() throws IllegalStateException
    {
        // Always null, even when attributes exist.
        return null;
    }
        
    /**
     * invalidates this session and unbinds any objects bound to it
     */
    public synchronized void invalidate() throws IllegalStateException
    {
        // Throws on a second call, so unbinding and removal from the context happen once.
        checkValid();
        Enumeration names = attributes.keys();
        // Iterating keys while removing relies on Hashtable's key enumeration tolerating removal.
        while ( names.hasMoreElements() )
            removeAttribute( (String) names.nextElement() );
        
        context.removeSession( id ); 
        // Set last, because removeAttribute calls checkValid and would throw if this came first.
        invalidated = true;
    }
    
    void checkValid() throws IllegalStateException
    {
        if ( invalidated )
            throw new IllegalStateException( "invalidated session" );
    }
    
    /**
     * @deprecated
     */
    public HttpSessionContext getSessionContext()
    {
        return null;
    }
}
