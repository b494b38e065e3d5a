/*
 * Wi-Fi station connector. doConnect requires a HOST WLanId, reads the current Wi-Fi connection
 * and the gateway's MAC from the ARP cache, and joins the host's network only if the host BSSID
 * differs from that MAC. Before joining it saves the current Wi-Fi setup through WifiStore, and it
 * restores that setup if the join fails; doDisconnect restores it as well. The device's IP then
 * becomes the address, and the id is rebuilt as a CONNECTOR id from the host's BSSID, SSID,
 * password and IP.
 */
package miui.upnp.session.channel.connector;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import miui.upnp.external.wifi.ap.WifiStation;
import miui.upnp.external.wifi.ap.impl.WifiStationImpl;
import miui.upnp.external.wifi.utils.WifiStore;
import miui.upnp.session.channel.id.WLanId;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.utils.IpAddress;
import miui.upnp.utils.NetUtil;

public class WLanConnector implements Connector {
    private static final String TAG = "WLanConnector";

    private Context context;
    private WifiManager wifiManager;
    private WifiStation station;
    /**
     * Empty WLanId until doConnect completes; getId returns its string form.
     */
    private WLanId id = new WLanId();
    /**
     * null until doConnect reaches the end.
     */
    private String address;
    private ConnectorHandler handler;

    public WLanConnector(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public ChannelType getType() {
        return ChannelType.WLAN;
    }

    @Override
    public String getAddress() {
        return address;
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
    public void doConnect(String hostId) throws UpnpException {
        // station is only set when this connector joined a network itself, so a second call after
        // the already-connected path is not rejected.
        if (station != null) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "station already exist");
        }

        WLanId host = WLanId.parse(hostId);
        if (host.getType() != WLanId.Type.HOST) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT, "hostId invalid: " + hostId);
        }

        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            throw new UpnpException(UpnpError.WIFI);
        }

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // dhcpInfo.gateway is an int; getHostAddress turns the converted address into text such as
        // 192.168.1.1.
        String gatewayIp = IpAddress.intToInetAddress(dhcpInfo.gateway).getHostAddress();
        String gatewayMac = NetUtil.getMacFromArpCache(gatewayIp);
        Log.d(TAG, String.format("Gateway IP: %s", gatewayIp));
        Log.d(TAG, String.format("Gateway MAC: %s", gatewayMac));
        // A missing ARP entry leaves no MAC to compare, so the connect is aborted.
        if (gatewayMac == null) {
            throw new UpnpException(UpnpError.UPNP_INTERNAL_ERROR, "getGatewayMac from ARP failed");
        }

        Log.d(TAG, String.format("WIFI BSSID: %s", info.getBSSID()));
        Log.d(TAG, String.format("HOST BSSID: %s", host.getBssid()));

        // The host BSSID is compared with the gateway MAC, not with info.getBSSID(); a match means
        // this device already sits on the host's network, so no join is made and station stays
        // null.
        if (host.getBssid().equals(gatewayMac)) {
            Log.i(TAG, "already connected: " + gatewayMac);
        } else {
            // Saved before switching networks so that restore can return to it on failure or
            // disconnect.
            WifiStore.getInstance(context).save();

            long start = System.currentTimeMillis();
            station = new WifiStationImpl(context);
            UpnpError ret = station.doConnect(host.getSsid(), host.getBssid(), host.getPassword());
            if (!ret.equals(UpnpError.OK)) {
                // Cleared so that a retry passes the station check above.
                station = null;
                WifiStore.getInstance(context).restore();
                throw new UpnpException(ret, "connect failed");
            }
            long end = System.currentTimeMillis();
            Log.e(TAG, String.format("doConnect ok, [%d ms]", end - start));

            // Re-read because the earlier info describes the network from before the join.
            info = wifiManager.getConnectionInfo();
        }

        // getIpAddress is also an int, converted the same way as the gateway.
        address = IpAddress.intToInetAddress(info.getIpAddress()).getHostAddress();
        Log.i(TAG, "address: " + address);

        id = WLanId.create(WLanId.Type.CONNECTOR, host.getBssid(), host.getSsid(), host.getPassword(), host.getIp());
    }

    @Override
    public void doDisconnect() throws UpnpException {
        // Runs even when doConnect took the already-connected path and made no save; clearing
        // station lets doConnect run again.
        WifiStore.getInstance(context).restore();
        station = null;
    }

}
