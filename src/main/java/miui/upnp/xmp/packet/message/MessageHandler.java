/*
 * Callback for handing a string message, with its sender string and connection, to a handler.
 */
package miui.upnp.xmp.packet.message;

import miui.upnp.xmp.IXmpConnection;

public interface MessageHandler {
    public void handleMessage(IXmpConnection connection, String from, String message);
}
