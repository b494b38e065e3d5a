package miui.upnp.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.upnp.external.wifi.utils.WifiStore;
import miui.upnp.session.channel.id.LanId;
import miui.upnp.session.channel.id.P2pId;
import miui.upnp.session.channel.id.WLanId;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.session.typedef.MediaFormat;
import miui.upnp.session.typedef.ProtocolType;
import miui.upnp.session.typedef.SessionCapability;
import miui.upnp.session.typedef.SessionInfo;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.utils.NetUtil;

/**
 * Sessions over P2P, WLAN and LAN through UpnpSessionManager. The framework's Wi-Fi, P2P and ARP
 * state is the host's part, played by the shadows below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "miui.upnp.utils", shadows = {
        UpnpSessionManagerTest.P2pFramework.class, UpnpSessionManagerTest.WifiFramework.class, UpnpSessionManagerTest.ArpCache.class})
public class UpnpSessionManagerTest {
    private static final String LOOPBACK = "127.0.0.1";
    private static final int LOOPBACK_INT = 0x0100007f; // 127.0.0.1, lowest byte first
    private static final String GO_ADDRESS = "02:00:00:00:00:01";
    private static final String HOST_GATEWAY_MAC = "02:00:00:00:00:02";
    private static final String OWN_GATEWAY_MAC = "02:00:00:00:00:03";
    private static final String OLD_BSSID = "02:00:00:00:00:04";

    private final UpnpSessionManager manager = UpnpSessionManager.getInstance();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager.initialize(context);
        P2pFramework.group = null;
        P2pFramework.formed = false;
        P2pFramework.connectedTo = null;
        P2pFramework.peers.clear();
        ArpCache.entries.clear();
        // The store is process-wide; a snapshot left by another test belongs to another context.
        ReflectionHelpers.setStaticField(WifiStore.class, "instance", null);
    }

    @After
    public void tearDown() {
        manager.destroy();
    }

    @Test
    public void p2pInputIdCarriesGroupAndDestroyRemovesIt() throws Exception {
        P2pFramework.group = group("DIRECT-ab-phone", "passphrase1");
        SessionInfo info = create(SessionInfo.Direction.INPUT, ChannelType.P2P, null);
        assertEquals(true, P2pFramework.formed);

        P2pId id = P2pId.parse(info.getSessionId());
        assertEquals(P2pId.Type.HOST, id.getType());
        assertEquals(GO_ADDRESS, id.getMacAddress());
        assertEquals("DIRECT-ab-phone", id.getNetworkName());
        assertEquals("passphrase1", id.getPassphrase());
        assertEquals(LOOPBACK, id.getGoIp());
        assertEquals(LOOPBACK, info.getAddress());

        manager.doDestroySession(info.getSessionId());
        assertFalse(P2pFramework.formed);
    }

    @Test
    public void p2pInputFailsWithoutGroupInfoInTime() {
        expectError(UpnpError.SESSION_CREATE, SessionInfo.Direction.INPUT, ChannelType.P2P, null);
    }

    @Test
    public void p2pOutputConnectsToGroupOwner() throws Exception {
        P2pFramework.peers.add(device(GO_ADDRESS, "phone", true));
        P2pFramework.group = group("DIRECT-ab-phone", "passphrase1");
        String hostId = P2pId.create(P2pId.Type.HOST, GO_ADDRESS, "DIRECT-ab-phone", "passphrase1", LOOPBACK).toString();
        SessionInfo info = create(SessionInfo.Direction.OUTPUT, ChannelType.P2P, hostId);

        assertEquals(GO_ADDRESS, P2pFramework.connectedTo);
        assertEquals(LOOPBACK, info.getAddress());
        assertEquals(P2pId.Type.CONNECTOR, P2pId.parse(info.getSessionId()).getType());
    }

    @Test
    public void p2pOutputFailsWhenGroupOwnerNeverFound() {
        // The peer with that address is not a group owner, so it does not count.
        P2pFramework.peers.add(device(GO_ADDRESS, "phone", false));
        String hostId = P2pId.create(P2pId.Type.HOST, GO_ADDRESS, "DIRECT-ab-phone", "passphrase1", LOOPBACK).toString();
        expectError(UpnpError.SESSION_CREATE, SessionInfo.Direction.OUTPUT, ChannelType.P2P, hostId);
        assertEquals(null, P2pFramework.connectedTo);
    }

    @Test
    public void wlanOutputJoinsHostNetworkAndDestroyRestoresWifi() throws Exception {
        WifiManager wifiManager = connectWifi();
        String hostId = WLanId.create(WLanId.Type.HOST, HOST_GATEWAY_MAC, "\"tv\"", "milink123", LOOPBACK).toString();
        SessionInfo info = create(SessionInfo.Direction.OUTPUT, ChannelType.WLAN, hostId);

        assertEquals(HOST_GATEWAY_MAC, wifiManager.getConnectionInfo().getBSSID());
        assertEquals(LOOPBACK, info.getAddress());
        assertEquals(WLanId.Type.CONNECTOR, WLanId.parse(info.getSessionId()).getType());

        manager.doDestroySession(info.getSessionId());
        assertEquals(OLD_BSSID, wifiManager.getConnectionInfo().getBSSID());
    }

    @Test
    public void wifiDisabledFailsBothEnds() throws Exception {
        WifiManager wifiManager = connectWifi();
        shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        expectError(UpnpError.WIFI_DISABLED, SessionInfo.Direction.INPUT, ChannelType.WLAN, null);
        String hostId = WLanId.create(WLanId.Type.HOST, HOST_GATEWAY_MAC, "\"tv\"", "milink123", LOOPBACK).toString();
        expectError(UpnpError.WIFI_DISABLED, SessionInfo.Direction.OUTPUT, ChannelType.WLAN, hostId);
    }

    @Test
    public void lanIdsCarryGateway() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LinkProperties properties = new LinkProperties();
        properties.setInterfaceName("wlan-test");
        properties.addLinkAddress(new LinkAddress(LOOPBACK + "/8"));
        properties.addRoute(new RouteInfo(new IpPrefix("0.0.0.0/0"), InetAddress.getByName(LOOPBACK)));
        shadowOf(cm).setLinkProperties(network, properties);
        ArpCache.entries.put(LOOPBACK, OWN_GATEWAY_MAC);

        SessionInfo host = create(SessionInfo.Direction.INPUT, ChannelType.LAN, null);
        LanId hostId = LanId.parse(host.getSessionId());
        assertEquals(LanId.Type.HOST, hostId.getType());
        assertEquals(OWN_GATEWAY_MAC, hostId.getGatewayMac());
        assertEquals(LOOPBACK, hostId.getGatewayIp());
        assertEquals(LOOPBACK, hostId.getIp());

        LanId connectorId = LanId.parse(create(SessionInfo.Direction.OUTPUT, ChannelType.LAN, host.getSessionId()).getSessionId());
        assertEquals(LanId.Type.CONNECTOR, connectorId.getType());
        assertEquals(OWN_GATEWAY_MAC, connectorId.getGatewayMac());
        assertEquals(LOOPBACK, connectorId.getGatewayIp());
    }

    @Test
    public void idOfWrongTypeIsRejected() {
        String connectorId = LanId.create(LanId.Type.CONNECTOR, OWN_GATEWAY_MAC, LOOPBACK, LOOPBACK).toString();
        expectError(UpnpError.INVALID_ARGUMENT, SessionInfo.Direction.OUTPUT, ChannelType.LAN, connectorId);
        String p2pId = P2pId.create(P2pId.Type.HOST, GO_ADDRESS, "DIRECT-ab-phone", "passphrase1", LOOPBACK).toString();
        expectError(UpnpError.SESSION_CREATE, SessionInfo.Direction.OUTPUT, ChannelType.LAN, p2pId);
    }

    private SessionInfo create(SessionInfo.Direction direction, ChannelType channel, String peerId) throws UpnpException {
        SessionInfo info = new SessionInfo();
        info.setDirection(direction);
        info.addCapability(new SessionCapability(channel, ProtocolType.WFD, MediaFormat.VIDEO_ALL, ""));
        if (peerId != null) {
            info.setPeerSessionId(peerId);
        }
        manager.doCreateSession(info, null);
        return info;
    }

    private void expectError(UpnpError error, SessionInfo.Direction direction, ChannelType channel, String peerId) {
        try {
            create(direction, channel, peerId);
            fail("no " + error);
        } catch (UpnpException e) {
            assertEquals(error, e.getError());
        }
    }

    /**
     * Wi-Fi on and joined to a saved network; our gateway (loopback) is in the ARP cache.
     */
    private WifiManager connectWifi() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        WifiConfiguration old = new WifiConfiguration();
        old.SSID = "\"home\"";
        old.BSSID = OLD_BSSID;
        wifiManager.enableNetwork(wifiManager.addNetwork(old), true);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = LOOPBACK_INT;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        ArpCache.entries.put(LOOPBACK, OWN_GATEWAY_MAC);
        return wifiManager;
    }

    private static WifiP2pDevice device(String address, String name, boolean groupOwner) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        device.deviceName = name;
        device.status = WifiP2pDevice.AVAILABLE;
        device.groupCapability = groupOwner ? 1 : 0; // bit 0: group owner
        return device;
    }

    /**
     * The group the framework forms or joins; its interface is loopback, so its IP is 127.0.0.1.
     */
    private static WifiP2pGroup group(String name, String passphrase) {
        WifiP2pGroup group = new WifiP2pGroup();
        group.setNetworkName(name);
        group.setPassphrase(passphrase);
        group.setOwner(device(GO_ADDRESS, "phone", true));
        group.setInterface("lo");
        return group;
    }

    /**
     * The framework's Wi-Fi P2P: answers a little later on the caller's P2P channel thread and
     * sends the P2P broadcasts.
     */
    @Implements(WifiP2pManager.class)
    public static class P2pFramework extends ShadowWifiP2pManager {
        static WifiP2pGroup group;
        static boolean formed;
        static String connectedTo;
        static final List<WifiP2pDevice> peers = new ArrayList<>();
        private static Handler handler;

        @Implementation
        protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
            handler = new Handler(looper);
            return super.initialize(context, looper, listener);
        }

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, final WifiP2pManager.ActionListener listener) {
            later(() -> {
                listener.onSuccess();
                send(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(
                        WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(peers))));
                send(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION).putExtra(
                        WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device("02:00:00:00:00:0a", "self", false)));
            });
        }

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
            later(() -> listener.onConnectionInfoAvailable(info(false)));
        }

        @Implementation
        protected void createGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            super.createGroup(channel, listener);
            if (group != null) {
                later(() -> connectionChanged(true, true));
            }
        }

        @Implementation
        protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
            super.connect(channel, config, listener);
            connectedTo = config.deviceAddress;
            later(() -> connectionChanged(true, false));
        }

        @Implementation
        protected void removeGroup(WifiP2pManager.Channel channel, final WifiP2pManager.ActionListener listener) {
            later(() -> {
                connectionChanged(false, false);
                listener.onSuccess();
            });
        }

        private static void connectionChanged(boolean groupFormed, boolean groupOwner) {
            formed = groupFormed;
            WifiP2pInfo info = info(groupFormed);
            info.isGroupOwner = groupOwner;
            send(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, groupFormed ? group : null));
        }

        private static WifiP2pInfo info(boolean groupFormed) {
            WifiP2pInfo info = new WifiP2pInfo();
            info.groupFormed = groupFormed;
            try {
                info.groupOwnerAddress = groupFormed ? InetAddress.getByName(LOOPBACK) : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return info;
        }

        private static void send(Intent intent) {
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }

        /**
         * Runs r on the channel's thread after 100 ms of real time, as the framework answers later.
         */
        private static void later(Runnable r) {
            final Handler target = handler;
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                target.post(r);
            }).start();
        }
    }

    /**
     * The framework's Wi-Fi: enabling a saved network joins it (at our loopback IP) and broadcasts
     * the new network state.
     */
    @Implements(WifiManager.class)
    public static class WifiFramework extends ShadowWifiManager {
        @Implementation
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            boolean ret = super.enableNetwork(netId, attemptConnect);
            WifiConfiguration config = getWifiConfiguration(netId);
            WifiInfo info = ShadowWifiInfo.newInstance();
            ShadowWifiInfo shadowInfo = Shadow.extract(info);
            shadowInfo.setBSSID(config.BSSID);
            shadowInfo.setSSID(config.SSID);
            shadowInfo.setNetworkId(netId);
            try {
                shadowInfo.setInetAddress(InetAddress.getByName(LOOPBACK));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            setConnectionInfo(info);
            Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            return ret;
        }
    }

    /**
     * The kernel's ARP cache, which NetUtil reads from /proc/net/arp.
     */
    @Implements(NetUtil.class)
    public static class ArpCache {
        static final Map<String, String> entries = new HashMap<>();

        @Implementation
        protected static String getMacFromArpCache(String ip) {
            return entries.get(ip);
        }
    }
}
