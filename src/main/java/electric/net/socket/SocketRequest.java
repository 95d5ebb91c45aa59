package electric.net.socket;

/**
 * A single instance of this class is allocated for use with each socket request.
 */

class SocketRequest implements Runnable {
    private SocketServer server;
    SocketChannel channel;

    SocketRequest( SocketServer server, SocketChannel channel ) {
        this.server = server;
        this.channel = channel;
    }

    /**
     * Runs on a pool thread and is resubmitted for each further request on a kept-alive
     * connection.
     */
    public void run() {
        server.run( this );
    }

}
