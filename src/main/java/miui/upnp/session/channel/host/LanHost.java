/*
 * Represents the local side of a LAN channel using the first network interface reported for the
 * context when started. Until doStart succeeds, the id and address are empty strings. Afterwards
 * both are derived from that cached interface entry, and doStop leaves it in place.
 */
package miui.upnp.session.channel.host;

import android.content.Context;

import miui.upnp.session.channel.id.LanId;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.session.typedef.NetInterfaceInfo;
import miui.upnp.session.typedef.NetInterfaceInfos;
import miui.upnp.session.typedef.NetInterfaceInfosUtil;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class LanHost implements Host {
    private static final String TAG = "LanHost";

    private Context context = null;
    /**
     * Set by doStart; null means not yet started, which getId and getAddress both check.
     */
    private NetInterfaceInfo interfaceInfo = null;
    private HostHandler handler = null;

    public LanHost(Context context) {
        this.context = context;
    }

    @Override
    public ChannelType getType() {
        return ChannelType.LAN;
    }

    @Override
    public String getId() {
        if (interfaceInfo != null) {
           // Id layout follows LanId.toString: role, gateway MAC, gateway IP and own IP, joined by
           // '::'.
           return LanId.create(LanId.Type.HOST, interfaceInfo.getGatewayHardwareAddress(),
            interfaceInfo.getGatewayAddress(), interfaceInfo.getIp()).toString();
        }
        return "";
    }

    @Override
    public String getAddress() {
        return interfaceInfo != null ? interfaceInfo.getIp() : "";
    }

    @Override
    public void setHandler(HostHandler handler) {
        this.handler = handler;
    }

    @Override
    public void doStart() throws UpnpException {
        NetInterfaceInfos infos = NetInterfaceInfosUtil.getNetworkInfos(context);
        // Null and empty results raise the same SESSION_CREATE error.
        if (infos == null) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "getNetworkInfos failed");
        }
        if (infos.size() == 0) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "getNetworkInfos failed");
        }
        // Only the first interface is used, and a repeated call overwrites the earlier choice.
        interfaceInfo = infos.get(0);
    }

    @Override
    public void doStop() throws UpnpException {

    }
}
