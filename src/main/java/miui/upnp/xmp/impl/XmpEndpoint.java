package miui.upnp.xmp.impl;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import miui.upnp.xmp.exception.XmpException;
import miui.upnp.xmp.packet.iq.IQ;
import miui.upnp.xmp.packet.iq.IQHandler;
import miui.upnp.xmp.packet.iq.IQHandlerManager;
import miui.upnp.xmp.packet.message.Message;
import miui.upnp.xmp.packet.message.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the TCP server and client share: each received packet is routed, an IQ through the
 * IQHandlerManager and a message to the one MessageHandler.
 */
abstract class XmpEndpoint {
    private static final String TAG = XmpEndpoint.class.getSimpleName();

    protected final IQHandlerManager iqHandlerManager = new IQHandlerManager();
    private volatile MessageHandler messageHandler;

    public void registerMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public void registerIQRequestHandler(IQHandler handler) {
        iqHandlerManager.addHandler(handler);
    }

    /**
     * Called on the connection's reading thread for each packet; a packet that cannot be routed is
     * logged and dropped. A message handler gets the message body as text.
     */
    void onPacket(XmpConnectionImpl connection, byte[] packet) {
        try {
            JSONObject json = new JSONObject(new String(packet, StandardCharsets.UTF_8));
            String name = json.optString("name");
            MessageHandler handler = messageHandler;
            if (IQ.NAME.equals(name)) {
                JSONObject error = json.optJSONObject("error");
                iqHandlerManager.handle(connection, json.optString("id"), json.optString("type"),
                        String.valueOf(json.optJSONObject("query")), error == null ? null : error.toString());
            } else if (Message.NAME.equals(name) && handler != null) {
                handler.handleMessage(connection, connection.getRemoteAddress(), String.valueOf(json.optJSONObject("body")));
            }
        } catch (JSONException | XmpException e) {
            Log.d(TAG, "packet dropped: " + e.getMessage());
        }
    }

    /**
     * Called once, on the connection's reading thread, when the connection has closed.
     */
    abstract void onClosed(XmpConnectionImpl connection);
}
