/*
 * Provides plain TCP client and server sockets by delegating to the JDK's default javax.net
 * factories. The constructor captures both factories once, and each later create call reuses them.
 */
package electric.net.socket.tcp;

import electric.net.socket.ISocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

public class TCPSocketFactory implements ISocketFactory
{
    private SocketFactory socketFactory;
    private ServerSocketFactory serverSocketFactory;
    
    public TCPSocketFactory()
    {
        // The default javax.net factories produce ordinary unencrypted sockets with the platform's
        // standard settings.
        socketFactory = SocketFactory.getDefault();
        serverSocketFactory = ServerSocketFactory.getDefault();
    }
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException
    {
        return null;
    }

    @Override
	public Socket createSocket(InetAddress host, int port)
      throws IOException
    {
        return socketFactory.createSocket(host, port);
    }

    @Override
	public ServerSocket createServerSocket(int port, int backlog)
      throws IOException
    {
        return serverSocketFactory.createServerSocket(port, backlog);
    }
}
