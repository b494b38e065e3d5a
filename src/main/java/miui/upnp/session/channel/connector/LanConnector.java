/*
 * LAN connector that opens no connection of its own. doConnect parses the host's LanId, records
 * the host IP, takes the first local network interface and requires both ends to report the same
 * gateway MAC. The chosen interface and the host IP then feed getAddress and getId.
 */
package miui.upnp.session.channel.connector;

import android.content.Context;

import miui.upnp.session.channel.id.LanId;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.session.typedef.NetInterfaceInfo;
import miui.upnp.session.typedef.NetInterfaceInfos;
import miui.upnp.session.typedef.NetInterfaceInfosUtil;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class LanConnector implements Connector {
    private static final String TAG = LanConnector.class.getSimpleName();

    private Context context;
    private NetInterfaceInfo interfaceInfo;
    private String hostIp;
    private ConnectorHandler handler;

    public LanConnector(Context context) {
        this.context = context;
    }

    @Override
    public ChannelType getType() {
        return ChannelType.LAN;
    }

    @Override
    public String getAddress() {
        // Empty until doConnect has reached the interface lookup.
        return interfaceInfo != null ? interfaceInfo.getIp() : "";
    }

    @Override
    public String getId() {
        // Id built from this side's gateway MAC and gateway address and the host's IP, so that
        // connectors to different hosts get different ids.
        return interfaceInfo != null ?
                LanId.create(
                        LanId.Type.CONNECTOR,
                        interfaceInfo.getGatewayHardwareAddress(),
                        interfaceInfo.getGatewayAddress(),
                        hostIp).toString() : "";
    }

    @Override
    public void setHandler(ConnectorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void doConnect(String hostId) throws UpnpException {
        LanId host = LanId.parse(hostId);
        // Only HOST ids are accepted; a CONNECTOR id passed here is rejected.
        if (host.getType() != LanId.Type.HOST) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT, "hostId invalid: " + hostId);
        }
        // Stored before any network check, so it stays set even if doConnect throws later on.
        hostIp = host.getIp();

        NetInterfaceInfos infos = NetInterfaceInfosUtil.getNetworkInfos(context);
        // A null result and an empty one fail the same way.
        if (infos == null) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "getNetworkInfos failed");
        }
        if (infos.size() == 0) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "getNetworkInfos failed");
        }
        // Only the first interface is used; any others are ignored.
        interfaceInfo = infos.get(0);

        // check gateway equality
        if (!host.getGatewayMac().equals(interfaceInfo.getGatewayHardwareAddress())) {
            // The ends report different gateways; interfaceInfo is already set, so getAddress and
            // getId still return values after this throws.
            throw new UpnpException(UpnpError.INVALID_ARGUMENT, "gateway not equal");
        }
    }

    @Override
    public void doDisconnect() throws UpnpException {

    }

}
