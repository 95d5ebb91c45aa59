package electric.util.jms;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * utility methods
 */

public class JMSUtil
{
    // jndi context
    private static InitialContext jndiContext;

	/**
	 * gets and returns a queueconnectionfactory
	 */
    
	public static QueueConnectionFactory lookupQConnFactory( String CFName, Hashtable properties ) throws NamingException
	{
	    return (QueueConnectionFactory) jndiLookup( CFName, properties );
	}

	/**
	 * gets and returns a queue
	 */
    
	public static Queue lookupQ( String QName, Hashtable properties ) throws NamingException
	{
	    return (Queue) jndiLookup( QName, properties );
	}

	/**
     * this perfoms a jndi lookup
     */

	public static synchronized Object jndiLookup( String name, Hashtable properties ) throws NamingException
	{
	    // The context is built once and shared by every lookup; properties passed on later calls
	    // are ignored until cleanup() clears it.
	    if ( jndiContext == null )
	    {
	        if ( properties == null )
	            jndiContext = new InitialContext();
	        else
	            jndiContext = new InitialContext( properties );
	    }

        // Lookups on the shared context are serialized by locking on the context object itself.
        synchronized( jndiContext )
        {
            return jndiContext.lookup( name );
        }
	}
	

	/**
	 * return the bytes read from an BytesMessage
	 */
	
	public static byte[] getMessageBytes( javax.jms.BytesMessage message ) throws java.io.IOException
	{
		return electric.util.io.Streams.readFully( new electric.util.jms.MessageInputStream( message ));
	}
    
    /**
     * merges the contents of the first properties into the second properties
     * existing keys in the second properties will be overriden
     */
    
    public static void mergeProps( Hashtable source, Hashtable target )
    {
        if ( source == null )
            return;
            
        // A key present in both tables takes the value from source. Target must be non-null
        // whenever source is.
        for ( Enumeration keys = source.keys(); keys.hasMoreElements(); )
        {
            Object key = keys.nextElement();
            target.put( key, source.get( key ));
        }
    }
    
    /**
     * cleanup any acquired resources
     */
	
	public static synchronized void cleanup() throws javax.naming.NamingException
	{
        if ( jndiContext != null )
        {
            synchronized( jndiContext )
            {
                jndiContext.close();
                // Clearing the reference makes the next jndiLookup build a fresh context from that
                // call's properties.
                jndiContext = null;
            }
        }
	}
}
