package electric.util;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * <p>
 * This class augments <code>URL</code> by caching hashcode computations,
 * string conversions, and host address lookups.
 */
public class XURL implements Serializable
{
    private static final int DEFAULT_HTTP_PORT  = 80;
    private static final int DEFAULT_HTTPS_PORT = 443;

    /**
     * Resolved once at class load; stays null when the lookup throws UnknownHostException.
     */
    private static InetAddress localHostAddress;

    private String protocol;
    private String host;
    private int    port = -1;
    private String file;
    private String reference;

    /**
     * Caches are transient and are not written out on serialization; 0, which is also what a
     * deserialized copy holds, marks the hash as not yet computed.
     */
    private transient int           hashCode;
    private transient String        string;
    private transient boolean       initializedHostAddress;
    private transient InetAddress   hostAddress;
    private transient boolean       initializedHasLocalHost;
    private transient boolean       hasLocalHost;


    static {
        initLocalHostAddress();
    }


    /**
     * Constructs an empty XURL.
     */
    public XURL()
    {
    }

    /**
     * Constructs a XURL from a string.
     */
    public XURL( String spec )
    throws MalformedURLException
    {
        // A null spec throws NullPointerException here.
        spec = spec.trim();
        int length = spec.length();
        int index = 0;

        int inx = spec.indexOf( "//" );
        if ( isFileURL(spec) ) {
            // file:/...
            protocol = "file";
            index = 6;
        } else if ( inx != -1 ) {
            // <protocol>://...
            if ( inx > 0 ) {
                protocol = spec.substring( 0, inx - 1 );
            }
            index = inx + 2;

            // look for host
            int slash = spec.indexOf( '/', index );
            int end = ( slash == -1 ) ? length : slash;

            int colon = spec.indexOf( ':', index );
            // The colon counts as a port separator only before the first slash, so a colon inside
            // the path is left in the file.
            if ( colon != -1 && colon <= end ) {
                // <protocol>://<host>:<port>
                host = spec.substring( index, colon );

                try {
                    port = Integer.parseInt( spec.substring(colon + 1, end) );
                } catch ( NumberFormatException nfe ) {
                    throw new MalformedURLException( "Malformed URL " + spec );
                }

            } else {
                host = spec.substring( index, end );
            }
            // The path starts at the slash, so file keeps its leading '/'; with no text after the
            // host, file and reference stay null.
            index = end;
        }

        if ( index < length ) {
            // [path#reference]
            inx = spec.indexOf( '#', index );
            if ( inx == -1 ) {
                // path
                file = spec.substring( index, length );
            } else {
                // path#reference
                file = spec.substring( index, inx );
                reference = spec.substring( inx + 1 );
            }
        }

        // Rewrites "localhost" to the numeric address resolved at class load; it is kept as
        // written when that lookup failed.
        if ( "localhost".equalsIgnoreCase(host) && localHostAddress != null ) {
            host = localHostAddress.getHostAddress();
        }
    }

    /**
     * Constructs a XURL from its component parts.
     */
    public XURL( String protocol, String host, int port, String file, String reference )
    {
        this.protocol  = protocol;
        this.host      = host;
        this.port      = port;
        this.file      = file;
        this.reference = reference;
    }

    /**
     * Copy constructor.
     */
    public XURL( XURL url )
    {
        protocol = url.protocol;
        host     = url.host;
        port     = url.port;
        file     = url.file;
        reference = url.reference;

        // Copies the caches too, so the copy needs no new lookup or string build.
        hashCode               = url.hashCode;
        initializedHostAddress = url.initializedHostAddress;
        hostAddress            = url.hostAddress;
        string                 = url.string;
        initializedHasLocalHost  = url.initializedHasLocalHost;
        hasLocalHost          = url.hasLocalHost;
    }


    public synchronized String toString()
    {
        // The cached string is reused because no shown code changes the fields after construction.
        if ( string != null ) {
            return string;
        }

        StringBuffer out = new StringBuffer();

        if ( protocol != null ) {
            out.append( protocol ).append( ':' );
        }
        if ( host != null ) {
            out.append( "//" ).append( host );
            // Only an explicit port is printed; -1 means none was given.
            if ( port != -1 ) {
                out.append( ':' ).append( port );
            }
        }
        if ( file != null ) {
            out.append( file );
            // A reference is written only when there is a file to attach it to.
            if ( reference != null ) {
                out.append( '#' ).append( reference );
            }
        }

        string = out.toString();
        return string;
    }

    /**
     * XURL's hashCode method. This method is guaranteed to generate the
     * same hash code for two objects that are equal even if the objects do
     * not reference the same host.
     *
     * @see #equals
     * @return hash code for this object
     */
	public synchronized int hashCode()
	{
		if (hashCode != 0)
			return hashCode;

		int fileHash = (file == null) ? 0 : file.hashCode();
		if (hasLocalHost())
		{
			hashCode = "localhost".hashCode() + port + fileHash;
		}
		else if (getHostAddress() != null)
		{
			hashCode = getHostAddress().hashCode() + port + fileHash;
		}
		else if (host != null)
		{
			hashCode = host.hashCode() + port + fileHash;
		}
		else
			hashCode = port + fileHash;

		return hashCode;
	}


    public boolean equals( Object other )
    {
        //
        // A quick overview:  This method attempts to abort as early as possible.
        // So, first look for obvious ending points like hashCode or host
        // comparison. If all those fail for reasons other than inequality,
        // get the hosts and compare them.
        //

        if ( !(other instanceof XURL) )
            return false;

        XURL u = (XURL) other;

        // May trigger a host lookup on either side, since hashCode resolves the host.
        if ( hashCode() != u.hashCode() )
            return false;

        // --- 'file' is probably the most discriminatory ---

        if ( file != null && !file.equals(u.file) )
            return false;
        if ( file == null && u.file != null )
            return false;

        // --- 'protocol' is second most discriminatory ---

        if ( protocol != null && !protocol.equalsIgnoreCase(u.protocol) )
            return false;
        if ( protocol == null && u.protocol != null )
            return false;

        // compare on reference
        if ( reference != null && !reference.equals(u.reference) )
            return false;
        if ( reference == null && u.reference != null )
            return false;

        // compare on port
        if ( port != u.port )
            return false;

        // --- Now look at host ---

        // see if they represent the local host
        if ( hasLocalHost() && u.hasLocalHost() )
            return true;

        // see if hosts represent the same thing
        if ( getHostAddress() != null && u.getHostAddress() != null )
            return getHostAddress().equals( u.getHostAddress() );

        // see if host names are the same
        if ( host != null && !host.equalsIgnoreCase(u.host) )
            return false;
        if ( host == null && u.host != null )
            return false;

        return true;
    }

    // --- get ---

    public String getProtocol()
    {
        return protocol;
    }

    public String getHost()
    {
        return host;
    }

    /**
     * Returns <code>InetAddress</code> for <code>getHost</code>. This method
     * does host address lookup and caches the resulting value. Therefore,
     * this method should be used when performing lots of comparisons against
     * host names as only one host lookup is performed.
     *
     * @see #getHost
     */
    public synchronized InetAddress getHostAddress()
    {
        if ( initializedHostAddress ) {
            return hostAddress;
        }

        // Set before the lookup, so a failed lookup is cached as null and never retried.
        initializedHostAddress = true;

		if ( host != null )
		{
            try {
                hostAddress = InetAddress.getByName( host );
            } catch ( Exception e ) {}
        }

        return hostAddress;
    }

    /**
     * Returns specified port or protocol default if possible.
     *
     * @return port or -1 if none
     */
    public int getPort()
    {
        // An explicit port wins; otherwise "https" with port -1 yields 443, and an unknown
        // protocol yields -1.
        if ( port != -1 ) {
            return port;
        }
        if ( "http".equalsIgnoreCase(protocol) ) {
            return DEFAULT_HTTP_PORT;
        }
        if ( "https".equalsIgnoreCase(protocol) ) {
            return DEFAULT_HTTPS_PORT;
        }
        return -1;
    }

    public String getFile()
    {
        return file;
    }

    public String getReference()
    {
        return reference;
    }


    /**
     * Returns a XURL as <protocol>://<host>:<port>
     */
    public XURL getHostXURL()
    {
        // Passes the raw port, so the result can still hold -1.
        return new XURL( protocol, host, port, null, null );
    }


    // --- static ---

    /**
     * Returns true if string contains <protocol>[://]<host>:[port]...
     */
    public static boolean hasProtocol( String s )
    {
        // check for: datatype://
        return ( s.indexOf("//") != -1 || isFileURL(s) );
    }

    public static boolean isFileURL( String spec )
    {
        // Case-insensitive, so "FILE:/x" also matches.
        return spec.toLowerCase().startsWith( "file:/" );
    }

    // Resolves the local host address, falling back to a lookup of
    // "localhost" when the reported address starts with "3.0.0.".
    private static void initLocalHostAddress()
    {
        try {
            localHostAddress = InetAddress.getLocalHost();
            if ( localHostAddress.getHostAddress().startsWith("3.0.0.") ) {
                // try again
                localHostAddress = InetAddress.getByName( "localhost" );
            }
        } catch ( UnknownHostException e ) {
            // ignore
        }
    }

    /**
     * @return Host address for localhost or null when none
     */
    public static InetAddress getLocalHostAddress()
    {
        return localHostAddress;
    }

    public synchronized boolean hasLocalHost()
    {
        if ( initializedHasLocalHost ) {
            return hasLocalHost;
        }
        // Computed once; later calls return the cached answer.
        initializedHasLocalHost = true;

        if ( host == null || host.equals("") )
        {
            // default host is local host
            hasLocalHost = true;
        }
        else if ( host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1") )
        {
            // 'localhost'
            hasLocalHost = true;
        }
        else if ( localHostAddress == null )
        {
            // if can't determine host address then all bets are off
            hasLocalHost = false;
        }
        else
        {
            // This branch may resolve the host over the network on first use.
            if ( getHostAddress() != null && getHostAddress().equals(localHostAddress) )
            {
                hasLocalHost = true;
            }
            else if ( host.equalsIgnoreCase(localHostAddress.getHostName()) ||
                      host.equalsIgnoreCase(localHostAddress.getHostAddress()) )
            {
                hasLocalHost = true;
            }
        }
        return hasLocalHost;
    }



}
