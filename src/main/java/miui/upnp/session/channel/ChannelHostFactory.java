/*
 * Maps a ChannelType to a new Host built with the given Context. LAN, WLAN and P2P each get their
 * own implementation, and every other value raises a SESSION_CREATE UpnpException.
 */
package miui.upnp.session.channel;

import android.content.Context;

import miui.upnp.session.channel.host.Host;
import miui.upnp.session.channel.host.LanHost;
import miui.upnp.session.channel.host.P2pHost;
import miui.upnp.session.channel.host.WLanHost;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class ChannelHostFactory {
    private ChannelHostFactory() {}

    public static Host create(Context context, ChannelType type) throws UpnpException {
        Host host;

        switch (type) {
            case LAN:
                host = new LanHost(context);
                break;
            case WLAN:
                host = new WLanHost(context);
                break;
            case P2P:
                host = new P2pHost(context);
                break;
            // Covers UNKNOWN as well, although UpnpSession rejects it first.
            default:
                throw new UpnpException(UpnpError.SESSION_CREATE, "invalid ChannelType");
        }

        return host;
    }
}
