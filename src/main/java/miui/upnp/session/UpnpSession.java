/*
 * Wraps one data channel for a session. create validates the SessionInfo, takes the channel type
 * from its first capability, and then either starts a Host for INPUT or connects a Connector to
 * the peer session for OUTPUT. The channel's id and address are written back into the caller's
 * SessionInfo, so the session id is known only after create returns. destroy stops or disconnects
 * whichever end exists, and both close callbacks report that session id to the listener.
 */
package miui.upnp.session;

import android.content.Context;

import java.util.List;

import miui.upnp.session.channel.ChannelConnectorFactory;
import miui.upnp.session.channel.ChannelHostFactory;
import miui.upnp.session.channel.connector.Connector;
import miui.upnp.session.channel.connector.ConnectorHandler;
import miui.upnp.session.channel.host.Host;
import miui.upnp.session.channel.host.HostHandler;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.session.typedef.SessionCapability;
import miui.upnp.session.typedef.SessionInfo;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class UpnpSession implements HostHandler, ConnectorHandler {
    private SessionInfo sessionInfo;
    private UpnpSessionListener listener;
    private Host host;
    private Connector connector;

    private UpnpSession(SessionInfo sessionInfo, UpnpSessionListener listener) {
        this.sessionInfo = sessionInfo;
        this.listener = listener;
    }

    public static UpnpSession create(Context context, SessionInfo sessionInfo, UpnpSessionListener listener) throws UpnpException {
        UpnpSession thiz = new UpnpSession(sessionInfo, listener);

        /* check capabilities */
        List<SessionCapability> capabilities = sessionInfo.getCapabilities();
        // An empty list is rejected here so that get(0) below cannot throw
        // IndexOutOfBoundsException.
        if (capabilities.size() == 0) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "capabilities invalid: size is 0");
        }

        // Capabilities after the first one are ignored.
        SessionCapability cap = capabilities.get(0); // pick the first one
        if (cap.getChannelType() == ChannelType.UNKNOWN) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "capabilities invalid: unknown ChannelType");
        }

        /* create Connector or Host */
        switch (sessionInfo.getDirection()) {
            case UNKNOWN:
                throw new UpnpException(UpnpError.SESSION_CREATE, "direction invalid");
            case INPUT:
                thiz.host = ChannelHostFactory.create(context, cap.getChannelType());
                // The handler is attached before the channel starts, so a close reported during or
                // right after start still reaches this session.
                thiz.host.setHandler(thiz);
                thiz.host.doStart();
                // Overwrites any id the caller set; UpnpSessionManager keys its map by this value
                // after create returns.
                thiz.sessionInfo.setSessionId(thiz.host.getId());
                thiz.sessionInfo.setAddress(thiz.host.getAddress());

                break;
            case OUTPUT:
                thiz.connector = ChannelConnectorFactory.create(context, cap.getChannelType());
                thiz.connector.setHandler(thiz);
                thiz.connector.doConnect(sessionInfo.getPeerSessionId());
                thiz.sessionInfo.setSessionId(thiz.connector.getId());
                thiz.sessionInfo.setAddress(thiz.connector.getAddress());

                break;
            // Any other direction leaves both host and connector null, so the session has no
            // channel and destroy does nothing.
            default:
                break;
        }
        return thiz;
    }

    public void destroy() throws UpnpException {
        if (host != null) {
            host.doStop();
        }
        if (connector != null) {
            connector.doDisconnect();
        }
    }

    @Override
    public void onConnectorClosed() {
        // Reports the id assigned during create.
        listener.onSessionDestroy(sessionInfo.getSessionId());
    }

    @Override
    public void onHostClosed() {
        listener.onSessionDestroy(sessionInfo.getSessionId());
    }

}
