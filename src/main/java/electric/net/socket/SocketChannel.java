package electric.net.socket;

import electric.net.channel.IChannel;
import electric.util.XURL;
import electric.util.io.Streams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Facilitates sending and receiving of raw data over a socket.
 */


public final class SocketChannel implements IChannel {
    
    /**
     * Read only in the constructor, so a change affects channels created afterwards. A value of 0
     * means reads never time out.
     */
    private static int defaultTimeout = 0;

    /**
     * Size of both buffers in bytes: 8 * 1024 = 8192.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    
    private Socket socket;
    
    private InputStream input;
    private OutputStream output;
    
    private XURL localXURL;
    private XURL remoteXURL; 
    
    private boolean keepAlive = false;
    private boolean keptAlive = false;
    
     
    
    public SocketChannel( Socket socket, String protocol ) throws IOException {
        this.socket = socket;
        // Callers must read through getInputStream(), because bytes buffered or peeked here never
        // reach the raw socket stream again. Writes stay in the buffer until flushed.
        input = new BufferedInputStream( socket.getInputStream(), BUFFER_SIZE );
        output = new BufferedOutputStream( socket.getOutputStream(), BUFFER_SIZE );
        // Both XURLs use the textual IP address, not a host name, and are fixed for the life of
        // the channel.
        localXURL = asXURL( protocol, socket.getLocalAddress(), socket.getLocalPort() );
        remoteXURL = asXURL( protocol, socket.getInetAddress(), socket.getPort() );
        setTimeout( defaultTimeout );
    }

    /**
     * returns string describing this socket
     */
    
    public String toString() {
        return "SocketChannel( " + localXURL + "->" + remoteXURL + " )";
    }


	//============= IChannel interface method ===========================


    /**
     * returns a stream for reading data from the client socket.
     * @return a stream for reading data from the client socket.
     */

    public InputStream getInputStream() throws IOException {
        return input;
    }

    /**
     * returns a stream for writing data to the client socket.
     * @return a stream for writing data to the client socket.
     */

    public OutputStream getOutputStream() throws IOException {
        return output;
    }

    /**
     * sets the timeout for client socket read/write operations.
     * @param time time in milliseconds
     */

    public void setTimeout( int time ) throws IOException {
        socket.setSoTimeout( time );
    }

    
    /**
     * reads the next bytes of input without consuming them.
     */

    public byte[] peek( int length ) throws IOException {
        // Mark before reading so that reset() rewinds to this point. The peeked bytes are then
        // returned again by the next read.
        input.mark( length );
        byte[] data = Streams.readFully( input, length );
        input.reset();
        return data;
    }

    
    /**
     * cleans up and closes this channel
     */

    public void close() throws IOException {
    	// Cleared first so that SocketServer.run(SocketRequest) closes the channel instead of
    	// handing it back to the pool. Errors from close are swallowed, so a second close is
    	// harmless.
    	keepAlive = false;
        try {
            socket.close();
        }
        catch ( Exception ignore ) {
        }
    }
    
    /**
     * @return XURL describing local channel address
     */
    
    public XURL getLocalXURL() {
        return localXURL;
    }
    
    /**
     * @return XURL describing remote channel address
     */

    public XURL getRemoteXURL() {
        return remoteXURL;
    }

    /**
     * True while the connection should stay open for another request.
     */
    public void setKeepAlive( boolean keepAlive ) {
        this.keepAlive = keepAlive;
    }
    
    public boolean getKeepAlive() {
        return keepAlive;
    }

    /**
     * True once this channel has been counted against the server's keep-alive limit. It is set at
     * most once per connection.
     */
    public void setKeptAlive(boolean keptAlive) {
        this.keptAlive = keptAlive;
    }
    
    public boolean getKeptAlive() {
        return keptAlive;
    }

    public static void setDefaultTimeout(int defaultTimeout) {
        SocketChannel.defaultTimeout = defaultTimeout;
    }
    
    public static int getDefaultTimeout() {
        return defaultTimeout;
    }

    private XURL asXURL( String protocol, InetAddress address, int port ) {
        return new XURL( protocol, address.getHostAddress(), port, null, null );
    }

}
