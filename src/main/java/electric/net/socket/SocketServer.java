package electric.net.socket;

import electric.net.channel.IChannelSink;
import electric.platform.Platform;
import electric.util.Context;
import electric.util.XURL;
import electric.util.thread.ThreadPool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The main socket server class. Controls server startup and shutdown, accepts
 * connections and dispatches them to an IChannelSink.
 */

public final class SocketServer implements Runnable {

    public static final int DEFAULT_MAX_INBOUND_KEEP_ALIVE = 5;
    
    public static final int DEFAULT_BACKLOG = 50; 

    
    /**
     * Static, so the limit is shared by every SocketServer instance.
     */
    private static int maxKeepAlive = DEFAULT_MAX_INBOUND_KEEP_ALIVE;
    
    /**
     * Static, so this count also spans all instances.
     */
    private static int keptAliveCount = 0;   // number of open kept alive socket connections
    
    private static int defaultBacklog = DEFAULT_BACKLOG;
    
    /**
     * -1 means no limit.
     */
    private static int connectionLimit = -1;
    
    /**
     * Incremented by the accept thread and decremented in shutdown(SocketChannel).
     */
    private static int connectionCount = 0;
    
    private int backlog;
    
    private IChannelSink sink;
    
    private boolean running = false;
    private boolean shutdown = false;
    
    private XURL xurl;

    private ServerSocket serverSocket;
    
    private ThreadPool threadPool;


    /**
     * creates a server listening on the given location.
     * @param xurl URL describing this servers location
     * @param backlog server socket backlog
     * @param threadPool Pool of threads for handling socket requests.
     * @param sink sink servicing each accepted channel.
     */

    public SocketServer( XURL xurl, final int backlog, final ThreadPool threadPool,
    		final IChannelSink sink ) 
    throws IOException {
    	serverSocket = SocketFactories.createServerSocket( xurl, backlog );    		
    	// Stores the port actually bound, so a port of 0 becomes the port the system picked. A
    	// restart after shutdown then reuses that same port.
    	this.xurl = new XURL( xurl.getProtocol(), xurl.getHost(), serverSocket.getLocalPort(),
    			xurl.getFile(), xurl.getReference() );
    	this.backlog = backlog;
        this.threadPool = threadPool;
        this.sink = sink;
    }

    /**
     * Starts a server after which, service requests are received and dispatched on a separate
     * thread. Does nothing if the server is already running.
     * @exception IOException if the server socket cannot be recreated.
     */

    public synchronized void startup() throws IOException {
        if ( !running ) {
            running = true;
            
            // shutdown() closed the old server socket, so a new one has to be bound before
            // accepting.
            if ( shutdown )
                serverSocket = SocketFactories.createServerSocket( xurl, backlog );

            // The accept loop runs on its own thread, so startup returns at once.
            new Thread( this ).start();
        }
    }

    /**
     * shutdown the server`s connection and stops accepting any new service request`s.
     * Any current request`s completes normally. 
     */

    public void shutdown() {
    	// Cleared before closing the socket, so the exception this causes in accept() ends the
    	// loop without printing a trace.
    	running = false;
        shutdown = true;
        
        try {
        	serverSocket.close();
        }
        catch ( Exception ignore ) {}        
    }

    /**
     * implementation of Runnable interface. This method is run by this server`s internal
     * thread.
     */
  
    public void run() {
       	while ( running ) {
            try {
                blockUntilUnderConnectionLimit();
                Socket socket = serverSocket.accept();
                // Counted as soon as the connection is accepted, and released in
                // shutdown(SocketChannel), or below when no channel can be made for it.
                connectionCount++;
                try {
                    SocketChannel channel = new SocketChannel( socket, xurl.getProtocol() );
                    threadPool.run( new SocketRequest( this, channel ) );
                }
                catch( IOException e ) {
                	// error reading from client socket: close it and go on accepting
                	try {
                		socket.close();
                	}
                	catch ( IOException ignore ) {}

                	connectionCount--;
                }
            } 
            catch ( IOException e ) {
                if ( running ) {
                	// unexpected error... print and shut down
                    System.out.println( "debug: java.home = " + Context.getSystemProperty( "java.home" ) );
                    e.printStackTrace();
                }

                shutdown();
            }
        }
        
    }


    /**
     * A false result from the sink closes the channel. determineKeepAlive runs only the first
     * time, so each connection is counted once against maxKeepAlive.
     */
    public void run( SocketRequest request ) {
        SocketChannel channel = request.channel;
        try {
            if ( !sink.service( channel ) )
                channel.setKeepAlive( false );
            else if ( channel.getKeepAlive() && !channel.getKeptAlive() )
                determineKeepAlive(channel);

            if ( channel.getKeepAlive() )
                threadPool.run( request );
            else
                shutdown(channel);
        }
        catch (Exception e) {
            // Any failure while servicing closes the channel and releases its counts.
            shutdown(channel);
        }
    }

    /**
     * determines if the passed in channel can be kept alive.
     */

    private synchronized void determineKeepAlive( SocketChannel channel ) {
        // With maxKeepAlive at 5 and five channels already kept alive, a sixth channel is closed
        // after its first request.
        if ( keptAliveCount >= maxKeepAlive )
            // cannot keep connection alive, too many already alive
            channel.setKeepAlive( false );          
        else {
        	channel.setKeptAlive( true );
            keptAliveCount++;
        }
    }

    
    /**
     * closes a channel and releases its connection count.
     * @param channel the channel to close.
     */

    private synchronized void shutdown( SocketChannel channel ) {
        try {
            channel.close();
        }
        catch ( Exception ignore ) {}
       
        // Only channels counted in determineKeepAlive are subtracted here, so keptAliveCount stays
        // balanced.
        if ( channel.getKeptAlive() )
            keptAliveCount--;

        connectionCount--;
        // Wakes the accept thread if it is waiting in blockUntilUnderConnectionLimit. Both methods
        // lock this instance.
        notify();
    }

    /**
     * @return the maximum number of kept alive incoming connections servicable by this server.
     */
    
    public static int getMaxKeepAlive() {
        return maxKeepAlive;
    }

    
    /**
     * sets the maximum number of kept alive incoming connections servicable by this server.
     * 
     */
    
    public static void setMaxKeepAlive(int maxKeepAlive) {
        // Applies to later determineKeepAlive checks; channels that are already kept alive stay
        // open.
        SocketServer.maxKeepAlive = maxKeepAlive;
    }
    
    /** 
     * sets the server socket backlog value - default 50
     */
    
    public static void setDefaultBacklog( int backlog ) {
    	defaultBacklog = backlog;
    }
    
    public static int getDefaultBacklog() {
    	return defaultBacklog;
    }
    
    public XURL getXURL() {
        return xurl;
    }
    
    /** 
     * limits the number of open external socket connections servicable
     * by this server. The default value is -1 (unlimited). Passing -1 leaves
     * the current value unchanged, and the limit is only applied if
     * Platform.enable() returns true.
     */
    
    public static void setConnectionLimit(int connectionLimit) {
        if ( connectionLimit == -1 )
            return;
        if ( Platform.enable() )
            SocketServer.connectionLimit = connectionLimit;
    }
    
    private synchronized void blockUntilUnderConnectionLimit() {
        if ( connectionLimit == -1 )
            return;
        // Waits only while the count exceeds the limit. With a limit of 10, an accept still
        // proceeds at 10 open connections. An interrupt is ignored, and the loop checks the count
        // again.
        while ( connectionCount > connectionLimit ) {
            try {
                wait();
            }
            catch (InterruptedException ignore) {
            }
        }
    }
    
    
}
