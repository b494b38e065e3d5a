/*
 * A list of NetInterfaceInfo entries that serializes to, and parses from, a comma-separated list
 * of their "::" strings through CommaUtil. It can also find a gateway it shares with another such
 * list.
 */
package miui.upnp.session.typedef;

import java.util.ArrayList;

import miui.upnp.typedef.exception.InvalidValueException;
import miui.upnp.utils.CommaUtil;

public class NetInterfaceInfos extends ArrayList<NetInterfaceInfo> {

    public NetInterfaceInfos(NetInterfaceInfo... infos) {
        super();
        for (NetInterfaceInfo info : infos) {
            this.add(info);
        }
    }

    public NetInterfaceInfos(String valueString) throws InvalidValueException {
        super();
        String[] parts = CommaUtil.fromCommaSeparatedList(valueString);
        if (parts != null) {
            for (String part : parts) {
                this.add(new NetInterfaceInfo(part));
            }
        }
    }

    public String toString() {
        return CommaUtil.toCommaSeparatedList(this.toArray(new NetInterfaceInfo[this.size()]));
    }

    /**
     * Compares every pair of entries by gateway hardware address and returns the first match, with
     * the argument's entries in the outer loop. A null result makes SessionCapabilityUtil keep
     * only P2P capabilities.
     */
    public String getVisibleGateway(NetInterfaceInfos networkInfos) {
        for (NetInterfaceInfo info : networkInfos) {
            for (NetInterfaceInfo objInfo : this) {
                if (info.getGatewayHardwareAddress().equals(objInfo.getGatewayHardwareAddress())) {
                    return info.getGatewayHardwareAddress();
                }
            }
        }
        return null;
    }
}
