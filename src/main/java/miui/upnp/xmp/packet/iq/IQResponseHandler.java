/*
 * Callback invoked once, for the result or error reply that matches a registered id.
 */
package miui.upnp.xmp.packet.iq;

import miui.upnp.xmp.IXmpConnection;

public interface IQResponseHandler {
    void handleIqResponse(IXmpConnection connection, ExtensionIQ iq);
}
