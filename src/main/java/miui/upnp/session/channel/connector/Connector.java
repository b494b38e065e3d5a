/*
 * Client end of a session channel: setHandler comes first, doConnect joins the host named by an
 * id, and getId and getAddress then describe this end.
 */
package miui.upnp.session.channel.connector;

import miui.upnp.session.typedef.ChannelType;
import miui.upnp.typedef.exception.UpnpException;

public interface Connector {
    ChannelType getType();
    String getAddress();
    String getId();
    void setHandler(ConnectorHandler handler);
    void doConnect(String hostId) throws UpnpException;
    void doDisconnect() throws UpnpException;
}
