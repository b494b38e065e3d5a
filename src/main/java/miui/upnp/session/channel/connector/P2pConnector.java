/*
 * Wi-Fi P2P connector. doConnect parses the host's P2pId, creates and initializes a P2pGroupClient
 * and joins the group named by the host's MAC address and network name; on success the id is
 * rebuilt as a CONNECTOR id carrying the host's details. A DISCONNECTED status from the group
 * client is forwarded as onConnectorClosed. doConnect, doDisconnect and getAddress are
 * synchronized on the instance, and a non-null groupClient marks an active connection.
 */
package miui.upnp.session.channel.connector;

import android.content.Context;
import android.util.Log;

import miui.upnp.external.wifi.p2p.P2pGroupClient;
import miui.upnp.external.wifi.p2p.P2pGroupClientImpl;
import miui.upnp.external.wifi.p2p.listener.P2pConnectionListener;
import miui.upnp.external.wifi.p2p.listener.P2pConnectionStatus;
import miui.upnp.session.channel.id.P2pId;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class P2pConnector implements Connector {
    private static final String TAG = "P2pConnector";

    private Context context;
    private P2pGroupClient groupClient;
    /**
     * Starts as an empty P2pId, so getId returns its default string until a join succeeds.
     */
    private P2pId id = new P2pId();
    private ConnectorHandler handler;

    public P2pConnector(Context context) {
        this.context = context;
    }

    @Override
    public ChannelType getType() {
        return ChannelType.P2P;
    }

    @Override
    public synchronized String getAddress() {
        // null before doConnect and after doDisconnect.
        return groupClient == null ? null : groupClient.getSelfIp();
    }

    @Override
    public String getId() {
        return id.toString();
    }

    @Override
    public void setHandler(ConnectorHandler handler) {
        this.handler = handler;
    }

    @Override
    public synchronized void doConnect(String hostId) throws UpnpException {
        // hostId carries the group passphrase, so it is not logged
        Log.d(TAG, "doConnect");

        // One group client per connector; a second doConnect without an intervening doDisconnect
        // is rejected.
        if (groupClient != null) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "groupClient already exist");
        }

        P2pId host = P2pId.parse(hostId);
        groupClient = new P2pGroupClientImpl(context);
        // The group ending reports this connector closed.
        groupClient.setListener(new P2pConnectionListener() {
            @Override
            public void onP2pConnectionStatusChanged(P2pConnectionStatus status) {
                // handler is read when the status arrives, so the handler current at that moment
                // gets the callback.
                if (status == P2pConnectionStatus.DISCONNECTED && handler != null) {
                    handler.onConnectorClosed();
                }
            }
        });
        groupClient.doInitialize();
        if (!groupClient.doConnect(host.getMacAddress(), host.getNetworkName())) {
            // A failed join returns without throwing: groupClient stays set and id keeps its
            // earlier value.
            return;
        }

        // update connector id
        id = P2pId.create(
                P2pId.Type.CONNECTOR,
                host.getMacAddress(),
                host.getNetworkName(),
                host.getPassphrase(),
                host.getGoIp());
    }

    @Override
    public synchronized void doDisconnect() throws UpnpException {
        Log.d(TAG, "doDisconnect");
        // Thrown when doConnect never ran or doDisconnect already ran.
        if (groupClient == null) {
            throw new UpnpException(UpnpError.SESSION_DESTROY, "groupClient not exist");
        }

        groupClient.doDisconnect();
        groupClient.doDestroy();
        // Cleared so that a later doConnect can create a new client.
        groupClient = null;
    }

}
