/*
 * Connects a TCP socket and wraps it in an XmpConnectionImpl, whose reader thread reports back
 * through onClosed. connect runs syncConnect on its own thread and tells the handler the outcome.
 * syncSendIQ builds on sendIQ with a latch, which it keeps in waiting so that onClosed can release
 * every blocked caller at once.
 */
package miui.upnp.xmp.impl;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import miui.upnp.xmp.IXmpClient;
import miui.upnp.xmp.IXmpClientHandler;
import miui.upnp.xmp.IXmpConnection;
import miui.upnp.xmp.packet.iq.ExtensionIQ;
import miui.upnp.xmp.packet.iq.IQResponseHandler;

/**
 * XMP client over TCP; the host is given as "ip:port". A synchronous IQ waits at most
 * IQ_TIMEOUT ms and gives null without a reply, also when the connection closes.
 */
public class XmpClientImpl extends XmpEndpoint implements IXmpClient {
    private static final String TAG = XmpClientImpl.class.getSimpleName();
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int IQ_TIMEOUT = 10000;

    /**
     * Request ids start at "1" and grow by one per call, across threads.
     */
    private final AtomicLong requestId = new AtomicLong();
    /**
     * Latches of syncSendIQ callers still waiting; onClosed counts them all down.
     */
    private final Set<CountDownLatch> waiting = ConcurrentHashMap.newKeySet();
    /**
     * Null until syncConnect succeeds and again after onClosed; isConnected reads only this.
     */
    private volatile XmpConnectionImpl connection;
    private volatile IXmpClientHandler handler;

    /**
     * Connects on a new thread, then calls onConnected, or onDisconnected when it fails.
     * onDisconnected is also called when the connection closes later.
     */
    @Override
    public void connect(final String host, final IXmpClientHandler handler) {
        this.handler = handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (syncConnect(host)) {
                    handler.onConnected(XmpClientImpl.this);
                } else {
                    handler.onDisconnected(XmpClientImpl.this);
                }
            }
        }, TAG + " " + host).start();
    }

    @Override
    public boolean syncConnect(String host) {
        int colon = host.lastIndexOf(':');
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))),
                    CONNECT_TIMEOUT);
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "connect " + host + " failed: " + e.getMessage());
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        connection = new XmpConnectionImpl(socket, this);
        connection.start();
        return true;
    }

    @Override
    public boolean isConnected() {
        return connection != null;
    }

    @Override
    public void disconnect() {
        XmpConnectionImpl c = connection;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public void unregisterMessageHandler() {
        registerMessageHandler(null);
    }

    @Override
    public void sendIQ(ExtensionIQ iq, IQResponseHandler handler) {
        // The response handler is added before writing so that an early reply finds it; with no
        // connection it is still added, but nothing is sent.
        iqHandlerManager.addHandler(iq, handler);
        XmpConnectionImpl c = connection;
        if (c != null) {
            c.sendIQ(iq);
        }
    }

    @Override
    public ExtensionIQ syncSendIQ(ExtensionIQ iq) {
        final ExtensionIQ[] reply = new ExtensionIQ[1];
        final CountDownLatch latch = new CountDownLatch(1);
        // Added before sending so that a close during the wait releases this latch; when not
        // connected, the method returns null at once.
        waiting.add(latch);
        if (isConnected()) {
            sendIQ(iq, new IQResponseHandler() {
                @Override
                public void handleIqResponse(IXmpConnection connection, ExtensionIQ iq) {
                    reply[0] = iq;
                    latch.countDown();
                }
            });
            try {
                latch.await(IQ_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the flag is restored and whatever reply is
                // held so far is returned.
                Thread.currentThread().interrupt();
            }
        }
        waiting.remove(latch);
        return reply[0];
    }

    @Override
    public String getNextRequestId() {
        return String.valueOf(requestId.incrementAndGet());
    }

    @Override
    void onClosed(XmpConnectionImpl c) {
        connection = null;
        // Releasing the latches lets each syncSendIQ caller return at once instead of waiting out
        // IQ_TIMEOUT.
        for (CountDownLatch latch : waiting) {
            latch.countDown();
        }
        IXmpClientHandler h = handler;
        if (h != null) {
            h.onDisconnected(this);
        }
    }
}
