/*
 * Builds a NetInterfaceInfos for this device's Ethernet and Wi-Fi links by walking every network
 * that ConnectivityManager reports. For each interface whose name starts with "eth" or "wlan", it
 * takes the first IPv4 address and the first IPv4 gateway with a nonzero first byte. It then looks
 * up the interface's own MAC through NetworkInterface and the gateway's MAC through NetUtil's ARP
 * cache lookup. Links lacking either address are left out.
 */
package miui.upnp.session.typedef;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.utils.NetUtil;

public class NetInterfaceInfosUtil {

    private static final String TAG = "NetInterfaceInfosUtil";

    /**
     * Returns an empty list, not null, when the connectivity service is unavailable or no network
     * qualifies.
     */
    public static NetInterfaceInfos getNetworkInfos(Context context) throws UpnpException {
        Log.e(TAG, "getNetworkInfos");
        NetInterfaceInfos result = new NetInterfaceInfos();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                LinkProperties properties = connectivityManager.getLinkProperties(network);
                if (properties.getInterfaceName() == null) {
                    // Ignore the network on which no interface name available.
                    continue;
                }
                // Lowercasing lets a name such as "WLAN0" pass the prefix check. The lowercased
                // name is also what getHardwareAddress looks up.
                String interfaceName = properties.getInterfaceName().toLowerCase();
                if (interfaceName.startsWith("eth") || interfaceName.startsWith("wlan")) {
                    // Only ethernet and wifi interfaces are considered.
                    InetAddress localIPv4Address = null;
                    for (LinkAddress linkAddress : properties.getLinkAddresses()) {
                        // Only the first IPv4 address is used.
                        if (linkAddress.getAddress() instanceof Inet4Address) {
                            // Skip IPv6 addresses.
                            localIPv4Address = linkAddress.getAddress();
                            break;
                        }
                    }
                    InetAddress gatewayAddress = null;
                    for (RouteInfo routeInfo : properties.getRoutes()) {
                        if (routeInfo.getGateway() instanceof Inet4Address
                                && routeInfo.getGateway().getAddress()[0] != 0) {
                            // Skip IPv6 gateways and gateways whose first byte is 0.
                            gatewayAddress = routeInfo.getGateway();
                            break;
                        }
                    }
                    if (localIPv4Address != null && gatewayAddress != null) {
                        String ip = localIPv4Address.getHostAddress();
                        // Null when the interface lookup fails or its hardware address is hidden or
                        // not six bytes; it is then stored and printed as "null".
                        String mac = getHardwareAddress(interfaceName);
                        String gatewayIP = gatewayAddress.getHostAddress();
                        // This gateway MAC is the value that NetInterfaceInfos.getVisibleGateway
                        // later compares between source and sink.
                        String gatewayMac = NetUtil.getMacFromArpCache(gatewayIP);
                        result.add(new NetInterfaceInfo(ip, mac, gatewayIP, gatewayMac));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Formats a six-byte hardware address as uppercase, colon-separated hex, and %02X prints a
     * negative byte as its unsigned value, so -1 gives "FF". Any other length, a missing interface
     * or a SocketException yields null.
     */
    private static String getHardwareAddress(String interfaceName) {
        try {
            NetworkInterface intf = NetworkInterface.getByName(interfaceName);
            // Null when the platform hides it from apps.
            byte[] macAddress = intf != null ? intf.getHardwareAddress() : null;
            if (macAddress != null && macAddress.length == 6) {
                return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                        macAddress[0], macAddress[1], macAddress[2],
                        macAddress[3], macAddress[4], macAddress[5]);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
