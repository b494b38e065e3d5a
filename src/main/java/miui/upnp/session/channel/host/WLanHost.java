/*
 * Represents the local side of a WLAN channel using the device's current Wi-Fi connection, reached
 * through the WifiManager obtained at construction. Nothing is cached: getId and getAddress query
 * connection and DHCP info on every call, so results follow whatever network is joined at that
 * moment. doStart only verifies that Wi-Fi is enabled and that connection info is available, and
 * doStop does nothing.
 */
package miui.upnp.session.channel.host;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;

import miui.upnp.session.channel.id.WLanId;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.utils.IpAddress;
import miui.upnp.utils.NetUtil;

public class WLanHost implements Host {
    private static final String TAG = "WLanHost";

    private WifiManager wifiManager;
    private HostHandler handler;

    public WLanHost(Context context) {
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public ChannelType getType() {
        return ChannelType.WLAN;
    }

    @Override
    public String getId() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // The password segment is the same constant on every call, not read from the connection.
        String password = "milink123";
        // The int IP from WifiInfo is converted through IpAddress to text for the id's last field.
        InetAddress addr = IpAddress.intToInetAddress(wifiInfo.getIpAddress());

        Log.d(TAG, String.format("WIFI BSSID: %s", wifiInfo.getBSSID()));

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // The gateway IP from DHCP info is used to look up the gateway MAC in the ARP cache. That
        // MAC fills WLanId's bssid slot, while the connection's own BSSID is only logged.
        String gatewayIp = IpAddress.intToInetAddress(dhcpInfo.gateway).getHostAddress();
        String gatewayMac = NetUtil.getMacFromArpCache(gatewayIp);

        Log.d(TAG, String.format("Gateway IP: %s", gatewayIp));
        Log.d(TAG, String.format("Gateway MAC: %s", gatewayMac));

        // Resulting layout: WLANHost::gateway MAC::SSID::password::own IP.
        return WLanId.create(WLanId.Type.HOST, gatewayMac, wifiInfo.getSSID(), password, addr.getHostAddress()).toString();
    }

    @Override
    public String getAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return IpAddress.intToInetAddress(wifiInfo.getIpAddress()).getHostAddress();
    }

    @Override
    public void setHandler(HostHandler handler) {
        this.handler = handler;
    }

    @Override
    public void doStart() throws UpnpException {
        // Any state other than enabled, including enabling, fails with WIFI_DISABLED.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            throw new UpnpException(UpnpError.WIFI_DISABLED);
        }

        // Only the presence of connection info is checked; no IP or gateway is verified here.
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            throw new UpnpException(UpnpError.WIFI);
        }
    }

    @Override
    public void doStop() throws UpnpException {

    }
}
