// Stands in for the native part of android.media.RemoteDisplay, the phone OS's Wi-Fi display
// source: listening on ip:port accepts one TCP connection from the sink, which connects the
// display; the sink closing the connection disconnects it; dispose closes both sockets.
package com.xiaomi.miplay.stubs;

import android.graphics.SurfaceTexture;
import android.media.RemoteDisplay;
import android.util.Log;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * RemoteDisplay.listen runs as written and calls nativeListen here; the connection events reach
 * the listener through RemoteDisplay's own notify methods, on the listener's handler.
 */
@Implements(value = RemoteDisplay.class, isInAndroidSdk = false)
public class ShadowRemoteDisplay {
    private static final String TAG = ShadowRemoteDisplay.class.getSimpleName();

    /** The display size a sink of this kind asks for. */
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;

    @RealObject
    private RemoteDisplay realObject;

    private ServerSocket server;
    private volatile Socket peer;
    private volatile boolean disposed;

    /**
     * Returns 0 (listen then throws) when ip:port cannot be bound.
     */
    @Implementation
    protected long nativeListen(String iface, String opPackageName) {
        int colon = iface.lastIndexOf(':');
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(iface.substring(0, colon)),
                    Integer.parseInt(iface.substring(colon + 1))));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "listen on " + iface + " failed: " + e);
            return 0;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
        return 1;
    }

    @Implementation
    protected void nativeDispose(long ptr) {
        disposed = true;
        close(server);
        close(peer);
    }

    private void serve() {
        Surface surface = null;
        try {
            peer = server.accept();
            server.close();
            Log.i(TAG, "sink connected from " + peer.getRemoteSocketAddress());
            surface = new Surface(new SurfaceTexture(false));
            ReflectionHelpers.callInstanceMethod(realObject, "notifyDisplayConnected",
                    ClassParameter.from(Surface.class, surface),
                    ClassParameter.from(int.class, WIDTH),
                    ClassParameter.from(int.class, HEIGHT),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0));
            InputStream in = peer.getInputStream();
            while (in.read() != -1) {
                // The sink sends nothing this source needs.
            }
        } catch (IOException e) {
            Log.d(TAG, "connection ended: " + e.getMessage());
        }
        close(peer);
        if (!disposed) {
            ReflectionHelpers.callInstanceMethod(realObject, "notifyDisplayDisconnected");
        }
        if (surface != null) {
            // The display's surface lives as long as its connection.
            surface.release();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.d(TAG, "close: " + e.getMessage());
            }
        }
    }
}
