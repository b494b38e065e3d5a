/*
 * Callback that IQHandler invokes for get or set packets while it holds its own lock.
 */
package miui.upnp.xmp.packet.iq;

import miui.upnp.xmp.IXmpConnection;

public interface IQRequestHandler {
    void handleIqRequest(IXmpConnection connection, ExtensionIQ iq);
}
