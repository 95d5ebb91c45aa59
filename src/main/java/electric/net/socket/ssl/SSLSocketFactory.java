/*
 * Adapts the JVM's SSL socket and server socket factories to ISocketFactory, passing each call
 * straight to the factory held in a field.
 */
package electric.net.socket.ssl;

import electric.net.socket.ISocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Makes SSL sockets through the JVM's default SSL factories, which are configured by the
 * standard javax.net.ssl system properties (keyStore, trustStore and their passwords). Both
 * factories are fetched once, in the constructor.
 */
public class SSLSocketFactory implements ISocketFactory
{
    private SocketFactory socketFactory;
    private ServerSocketFactory serverSocketFactory;

    public SSLSocketFactory()
    {
        socketFactory = javax.net.ssl.SSLSocketFactory.getDefault();
        serverSocketFactory = SSLServerSocketFactory.getDefault();
    }

    public Socket createSocket( InetAddress host, int port )
      throws IOException
    {
        // The returned socket is an SSL socket whose handshake runs on its first read or write, or
        // on an explicit handshake call.
        return socketFactory.createSocket( host, port );
    }

    /**
     * When autoClose is true, closing the returned SSL socket also closes the given socket; host
     * and port name the peer for the SSL session and do not open a new connection.
     */
    public Socket createSocket( Socket socket, String host, int port, boolean autoClose )
      throws IOException
    {
        // layers SSL over an open socket, such as a tunnel through a proxy
        return ((javax.net.ssl.SSLSocketFactory) socketFactory).createSocket( socket, host, port, autoClose );
    }

    public ServerSocket createServerSocket( int port, int backlog )
      throws IOException
    {
        // The socket binds on all local addresses; backlog is the queue length for pending
        // connections, and zero or less selects the implementation default.
        return serverSocketFactory.createServerSocket( port, backlog );
    }
}
