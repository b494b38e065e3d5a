/*
 * Owns one socket. start launches a daemon thread that feeds the bytes it reads to a
 * LengthFixedBuffer and hands each complete packet to the endpoint's onPacket. When the stream
 * ends, fails or a frame is rejected, that thread closes the socket and calls onClosed. Writes go
 * through the synchronized send, so frames from several threads never interleave.
 */
package miui.upnp.xmp.impl;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import miui.upnp.xmp.IXmpConnection;
import miui.upnp.xmp.buffer.LengthFixed;
import miui.upnp.xmp.buffer.LengthFixedBuffer;
import miui.upnp.xmp.packet.iq.IQ;
import miui.upnp.xmp.packet.message.Message;

/**
 * One TCP connection of XMP. Each packet is framed as a 4-byte little-endian length and the
 * packet's JSON; a thread reads the frames and hands them to the endpoint.
 */
public class XmpConnectionImpl implements IXmpConnection {
    private static final String TAG = XmpConnectionImpl.class.getSimpleName();
    /**
     * Largest packet the frame buffer is created for: 1048576 bytes.
     */
    private static final int MAX_PACKET = 1024 * 1024;

    private final Socket socket;
    private final XmpEndpoint endpoint;
    private final String remoteAddress;

    XmpConnectionImpl(Socket socket, XmpEndpoint endpoint) {
        this.socket = socket;
        this.endpoint = endpoint;
        // Computed once as "ip:port" and used in logs and thread names.
        this.remoteAddress = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
    }

    void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, TAG + " " + remoteAddress);
        // A daemon thread, so a blocked read does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void read() {
        LengthFixedBuffer buffer = new LengthFixedBuffer(MAX_PACKET);
        byte[] data = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(data)) > 0) {
                // One read can hold the end of one frame and the start of the next, so the inner
                // loop may call parseOnce several times on this chunk.
                byte[] chunk = Arrays.copyOf(data, n);
                int offset = 0;
                while (offset < n) {
                    int used = buffer.parseOnce(chunk, offset);
                    // A negative count means the buffer rejects the frame; reading then ends as it
                    // does on a stream error.
                    if (used < 0) {
                        throw new IOException("invalid frame");
                    }
                    offset += used;
                    if (buffer.isReadable()) {
                        endpoint.onPacket(this, buffer.getBytes());
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, remoteAddress + ": " + e.getMessage());
        }
        // Reached at end of stream or on any failure; the socket is closed before the endpoint is
        // told.
        cancel();
        endpoint.onClosed(this);
    }

    /**
     * A connection that fails to write is closed.
     */
    private synchronized void send(byte[] packet) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(LengthFixed.getBytes(packet.length));
            out.write(packet);
            out.flush();
        } catch (IOException e) {
            Log.d(TAG, "send failed: " + e.getMessage());
            cancel();
        }
    }

    /**
     * The peer's "ip:port", which also identifies the connection on a server.
     */
    @Override
    public String getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public void sendMessage(Message msg) {
        send(msg.toBytes());
    }

    @Override
    public void sendIQ(IQ iq) {
        send(iq.toBytes());
    }

    @Override
    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
            Log.d(TAG, "close failed: " + e.getMessage());
        }
    }
}
