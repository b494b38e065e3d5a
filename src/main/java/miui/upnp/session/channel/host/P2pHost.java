/*
 * Represents the local side of a Wi-Fi P2P channel through a group owner object created in doStart
 * and destroyed in doStop. That reference is the shared state: id and address read it and return
 * null when it is absent. Every method touching it is synchronized on the host. Start and stop
 * must alternate, because each checks the reference and throws on a repeated or unmatched call.
 */
package miui.upnp.session.channel.host;

import android.content.Context;
import android.util.Log;

import miui.upnp.external.wifi.p2p.P2pGroupOwner;
import miui.upnp.external.wifi.p2p.P2pGroupOwnerImpl;
import miui.upnp.session.channel.id.P2pId;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class P2pHost implements Host {
    private static final String TAG = "P2pHost";

    private Context context;
    private HostHandler handler;
    /**
     * Non-null exactly between a successful doStart and the next doStop.
     */
    private P2pGroupOwner groupOwner;

    public P2pHost(Context context) {
        this.context = context;
    }

    @Override
    public ChannelType getType() {
        return ChannelType.P2P;
    }

    @Override
    public synchronized String getId() {
        // Id fields come from the group owner in P2pId order: MAC, network name, passphrase, own
        // IP.
        return groupOwner == null ? null :
                P2pId.create(P2pId.Type.HOST, groupOwner.getMacAddress(),
                        groupOwner.getNetworkName(), groupOwner.getPassphrase(), groupOwner.getSelfIp()).toString();
    }

    @Override
    public synchronized String getAddress() {
        return groupOwner == null ? null : groupOwner.getSelfIp();
    }

    @Override
    public void setHandler(HostHandler handler) {
        this.handler = handler;
    }

    @Override
    public synchronized void doStart() throws UpnpException {
        Log.d(TAG, "doStart");

        if (groupOwner != null) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "groupOwner already exist");
        }
        groupOwner = new P2pGroupOwnerImpl(context);
        if (!groupOwner.doInitialize()) {
            // Clearing the reference after a failed initialize lets a later doStart try again
            // instead of hitting the already-exists check.
            groupOwner = null;
            throw new UpnpException(UpnpError.SESSION_CREATE, "groupOwner initialize failed");
        }
    }

    @Override
    public synchronized void doStop() throws UpnpException {
        Log.d(TAG, "doStop");

        if (groupOwner == null) {
            throw new UpnpException(UpnpError.SESSION_DESTROY, "groupOwner not exist");
        }
        // The reference is dropped after destroy, so a second doStop throws SESSION_DESTROY.
        groupOwner.doDestroy();
        groupOwner = null;
    }
}
