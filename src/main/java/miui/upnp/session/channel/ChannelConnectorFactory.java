/*
 * Maps a ChannelType to a new Connector built with the given Context. LAN, WLAN and P2P each get
 * their own implementation, and any other value, including UNKNOWN, raises a SESSION_CREATE
 * UpnpException.
 */
package miui.upnp.session.channel;

import android.content.Context;

import miui.upnp.session.channel.connector.Connector;
import miui.upnp.session.channel.connector.LanConnector;
import miui.upnp.session.channel.connector.P2pConnector;
import miui.upnp.session.channel.connector.WLanConnector;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class ChannelConnectorFactory {
    private ChannelConnectorFactory() {}

    public static Connector create(Context context, ChannelType type) throws UpnpException {
        Connector connector;

        switch (type) {
            case LAN:
                connector = new LanConnector(context);
                break;
            case WLAN:
                connector = new WLanConnector(context);
                break;
            case P2P:
                connector = new P2pConnector(context);
                break;
            // Reached for UNKNOWN and any other value; UpnpSession already rejects UNKNOWN before
            // calling here.
            default:
                throw new UpnpException(UpnpError.SESSION_CREATE, "invalid ChannelType");
        }

        return connector;
    }
}
