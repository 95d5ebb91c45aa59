package electric.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This is the interface used when constructing a ISocketFactory for a particular URL
 * protocol. See <code>SocketFactories</code> in order to register a custom
 * socket factory via one of the <code>add</code> methods.
 */

public interface ISocketFactory {
    
    /**
     * Creates a socket connected to a remote host
     */

    public Socket createSocket( InetAddress address, int port ) throws IOException;

    /**
     * Creates a connected Socket using an existing socket to a remote host.
     * This allows protocols like SSL to be 'layered' on top of another socket.
     * @param socket an open Socket connected to a remote host.
     * @param host remote host name
     * @param port remote port number
     * @param autoClose if true, the returned socket should close the wrapped
     *                  socket on close()
     */
    public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException;

    /**
     * Creates a listening socket
     */

    public ServerSocket createServerSocket( int port, int backlog ) throws IOException;
    
}
