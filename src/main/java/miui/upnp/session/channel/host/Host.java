/*
 * Common contract for a session's local endpoint on one channel type: a handler is set, then
 * doStart and doStop bracket its lifetime.
 */
package miui.upnp.session.channel.host;

import miui.upnp.session.typedef.ChannelType;
import miui.upnp.typedef.exception.UpnpException;

public interface Host {
    ChannelType getType();
    String getId();
    String getAddress();

    void setHandler(HostHandler handler);

    void doStart() throws UpnpException;
    void doStop() throws UpnpException;
}
