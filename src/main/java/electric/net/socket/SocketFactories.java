package electric.net.socket;

import electric.util.XURL;
import electric.util.classloader.ClassLoaders;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Provides an extension capability for the Electric XURL client protocols.
 * This class also exposes the socket API for client connection and
 * server creation.
 */

public final class SocketFactories {

	/**
	 * Class names are instantiated on first use. Instances are cached in protocolToFactory, which
	 * getFactory checks first, so a registered instance takes precedence over a class name.
	 */
	private static final Hashtable protocolToFactoryClass = new Hashtable();
    private static final Hashtable protocolToFactory = new Hashtable();

	static {
		// Only names are registered here. The tcp and ssl classes are loaded when their protocol
		// is first requested.
		initFactories();
	}

    private static void initFactories() {
        addFactory( "tcp", "electric.net.socket.tcp.TCPSocketFactory");    
        addFactory( "ssl", "electric.net.socket.ssl.SSLSocketFactory");	
    }

	/**
	 * Adds the name of a socket factory class for a particular protocol
	 */

    public static void addFactory( String protocol, String className ) {
        // Has no effect while an instance is cached for the protocol.
        protocolToFactoryClass.put( protocol, className );
    }

	/**
	 * Adds a factory for constructing Socket objects for a particular protocol
	 */

    public static synchronized void addFactory( String protocol, ISocketFactory factory ) {
        protocolToFactory.put( protocol, factory );
    }
    
    public static void removeFactory( String protocol ) {
    	// Removes only the cached instance. If a class name is registered, the next getFactory
    	// builds a new instance from it.
    	protocolToFactory.remove( protocol );
    }
    
    /**
     * Returns null when neither map knows the protocol.
     */
    public static synchronized ISocketFactory getFactory( String protocol ) throws IOException {

	    // check for non-standard protocol factory
	    
        ISocketFactory factory = (ISocketFactory) protocolToFactory.get( protocol );      
        if ( factory != null )
            return factory;
        
        // check for default socket factory
        
        String className = (String) protocolToFactoryClass.get( protocol );
        if ( className == null )
            return null;

        // request standard protocol factory
        
        try {
            Class<?> c = ClassLoaders.loadClass( className );
            // The class needs a public no-argument constructor. Any load or construction failure
            // is reported as an IOException.
            factory = (ISocketFactory) c.newInstance();
            // Caching means each protocol's class is instantiated once. The method is
            // synchronized, so concurrent callers share that one instance.
            addFactory( protocol, factory );
            return factory;
        }
        catch ( Exception e ) {
            throw new IOException( "no factory for protocol " + protocol + ": " + e );
        }
    }
    

    /**
     * creates a socket connected to the host and port of the given XURL.
     */
    
    public static Socket createSocket( XURL xurl ) throws IOException {
        ISocketFactory factory = getFactory( xurl.getProtocol() );
        InetAddress hostAddress = xurl.getHostAddress();
        // The host is resolved before the factory is called, and a failed lookup is reported with
        // the whole URL.
        if ( hostAddress == null )
            throw new UnknownHostException( xurl.toString() );
        return factory.createSocket( hostAddress, xurl.getPort() );
    }


    /**
     * creates a layered socket.
     */
    
    public static Socket createSocket( Socket socket, XURL xurl ) throws IOException {
        // autoClose is true, so closing the returned socket also closes the one it wraps.
        return getFactory( xurl.getProtocol() ).createSocket( socket, xurl.getHost(), xurl.getPort(), true );
    }
    
    
    public static ServerSocket createServerSocket( XURL xurl, int backlog ) throws IOException {
        // Only the port is used; the host in the XURL is ignored here.
        return getFactory( xurl.getProtocol() ).createServerSocket( xurl.getPort(), backlog );
    }
    
}
