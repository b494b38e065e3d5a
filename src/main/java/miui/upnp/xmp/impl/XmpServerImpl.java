/*
 * Listens on one TCP port and turns each accepted socket into an XmpConnectionImpl, kept in a
 * concurrent map under the connection's remote address. start opens the ServerSocket on the
 * caller's thread, then hands it to a daemon thread that accepts in a loop. Each new connection is
 * stored, announced to the handler, then started, so its packets go through XmpEndpoint.onPacket.
 * stop closes the listening socket, which ends the loop, and cancels each stored connection; a
 * closed connection comes back through onClosed, which removes it and tells the handler.
 */
package miui.upnp.xmp.impl;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import miui.upnp.xmp.IXmpConnection;
import miui.upnp.xmp.IXmpServer;
import miui.upnp.xmp.IXmpServerHandler;

/**
 * XMP server on a TCP port. Connections are known by their remote "ip:port".
 */
public class XmpServerImpl extends XmpEndpoint implements IXmpServer {
    private static final String TAG = XmpServerImpl.class.getSimpleName();

    private final int port;
    /**
     * Written by the accept thread and by each connection's reading thread through onClosed, and
     * read from any thread by getConnection. Two connections with the same remote address share
     * one key, so the later put replaces the earlier one.
     */
    private final Map<String, XmpConnectionImpl> connections = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;
    private IXmpServerHandler handler;

    public XmpServerImpl(int port) {
        this.port = port;
    }

    @Override
    public IXmpConnection getConnection(String id) {
        // Null for an unknown id, and for a connection that onClosed has already removed.
        return connections.get(id);
    }

    /**
     * Throws IllegalStateException when the port cannot be listened on.
     */
    @Override
    public synchronized void start(IXmpServerHandler handler) {
        this.handler = handler;
        try {
            // Opening here, before the thread exists, makes a busy port fail start itself with the
            // exception below.
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            throw new IllegalStateException("listen on port " + port + " failed: " + e.getMessage());
        }
        // The loop keeps this local copy, so stop setting the field to null does not affect the
        // running accept.
        final ServerSocket socket = serverSocket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                accept(socket);
            }
        }, TAG + " " + port);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept(ServerSocket socket) {
        try {
            while (true) {
                Socket s = socket.accept();
                XmpConnectionImpl connection = new XmpConnectionImpl(s, this);
                // Stored and announced before start, so the handler knows the connection before
                // any packet or close arrives from its reading thread.
                connections.put(connection.getRemoteAddress(), connection);
                handler.onConnectionCreated(connection);
                connection.start();
            }
        } catch (IOException e) {
            // Closing the socket in stop makes accept throw, and this is how the loop ends.
            Log.d(TAG, "accept ended: " + e.getMessage());
        }
    }

    @Override
    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "close failed: " + e.getMessage());
            }
            serverSocket = null;
        }
        // Connections may be removed by onClosed during this loop; a ConcurrentHashMap iterator
        // does not fail on that.
        for (XmpConnectionImpl connection : connections.values()) {
            connection.cancel();
        }
    }

    @Override
    void onClosed(XmpConnectionImpl connection) {
        connections.remove(connection.getRemoteAddress());
        handler.onConnectionDestroy(connection);
    }
}
