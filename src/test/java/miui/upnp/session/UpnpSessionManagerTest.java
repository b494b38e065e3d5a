/*
 * Drives UpnpSessionManager through creating and destroying sessions on the P2P, WLAN and LAN
 * channels. It checks the session ids and addresses the manager returns, and the effect on the
 * static Wi-Fi, P2P and ARP state each test presets. Every test goes through create, which hands a
 * one-capability SessionInfo to doCreateSession with a callback that queues destroyed session ids.
 * setUp initializes the singleton manager and resets that static state before each test, and
 * tearDown destroys the manager after it. Failures are checked with expectError, which requires an
 * UpnpException carrying one given error code.
 */
package miui.upnp.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.xiaomi.miplay.stubs.ArpCache;
import com.xiaomi.miplay.stubs.LoopbackLan;
import com.xiaomi.miplay.stubs.P2pFramework;
import com.xiaomi.miplay.stubs.WifiFramework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import miui.upnp.external.wifi.utils.WifiStore;
import miui.upnp.session.channel.connector.WLanConnector;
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

/**
 * Sessions over P2P, WLAN and LAN through UpnpSessionManager. The framework's Wi-Fi, P2P and ARP
 * state is the host's part, played by the stand-ins P2pFramework, WifiFramework and ArpCache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "miui.upnp.utils",
        shadows = {P2pFramework.class, WifiFramework.class, ArpCache.class})
public class UpnpSessionManagerTest {
    // Every address a channel reports is this one: the P2P group owner IP because the group's
    // interface is lo, and the gateway and host IP because DHCP and the ARP cache are given
    // loopback.
    private static final String LOOPBACK = "127.0.0.1";
    private static final int LOOPBACK_INT = 0x0100007f; // 127.0.0.1, lowest byte first
    // Device address of the P2P group owner; group() always sets its owner to this address,
    // whatever the network name.
    private static final String GO_ADDRESS = "02:00:00:00:00:01";
    // A second group owner address, used to show that a peer can be matched by network name when
    // its address differs from the host id's.
    private static final String OTHER_GO_ADDRESS = "02:00:00:00:00:05";
    // BSSID named in the WLAN host id; after a join, the connection info must report it.
    private static final String HOST_GATEWAY_MAC = "02:00:00:00:00:02";
    // MAC that the ARP cache maps the loopback gateway to; LAN ids and connectors take their
    // gateway MAC from it.
    private static final String OWN_GATEWAY_MAC = "02:00:00:00:00:03";
    // BSSID of the network joined before any session; destroying a WLAN session must bring the
    // connection back to it.
    private static final String OLD_BSSID = "02:00:00:00:00:04";
    // A P2P host id as a peer would send it, matching the group that group() builds: owner
    // address, network name, passphrase and group owner IP.
    private static final String P2P_HOST_ID =
            P2pId.create(P2pId.Type.HOST, GO_ADDRESS, "DIRECT-ab-phone", "passphrase1", LOOPBACK).toString();
    // WLAN host id whose gateway MAC is HOST_GATEWAY_MAC; the SSID keeps the double quotes that
    // WifiConfiguration uses for plain-text names.
    private static final String WLAN_HOST_ID =
            WLanId.create(WLanId.Type.HOST, HOST_GATEWAY_MAC, "\"tv\"", "milink123", LOOPBACK).toString();

    // The manager is a process-wide singleton, so its lifetime per test is set by initialize in
    // setUp and destroy in tearDown.
    private final UpnpSessionManager manager = UpnpSessionManager.getInstance();
    // Filled by the destroy callback that create passes in, so a test can wait for a session that
    // ends without doDestroySession.
    private final BlockingQueue<String> destroyed = new LinkedBlockingQueue<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager.initialize(context);
        // These static fields outlive a test, so group, formation flag, connected peer, peers and
        // ARP entries are cleared before each one.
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
        // Pairs with initialize in setUp, so no session made by one test stays open in the
        // singleton.
        manager.destroy();
    }

    @Test
    public void p2pInputIdCarriesGroupAndDestroyRemovesIt() throws Exception {
        // The group must be set before create, because the input side builds its id from the group
        // the framework forms.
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

        // Destroying the input session removes its group, so the formed flag goes back to false.
        manager.doDestroySession(info.getSessionId());
        assertFalse(P2pFramework.formed);
    }

    @Test
    public void p2pInputFailsWithoutGroupInfoInTime() {
        // No group is set, so the input side never gets group details and creation fails with
        // SESSION_CREATE.
        expectError(UpnpError.SESSION_CREATE, SessionInfo.Direction.INPUT, ChannelType.P2P, null);
    }

    @Test
    public void p2pOutputLeavesFormedGroupAndConnectsToGroupOwner() throws Exception {
        // This peer's address equals the one in P2P_HOST_ID and it is a group owner, so the
        // connector finds it by address.
        P2pFramework.peers.add(device(GO_ADDRESS, "phone", true));
        P2pFramework.group = group("DIRECT-ab-phone", "passphrase1");
        P2pFramework.formed = true; // a group left from before
        SessionInfo info = create(SessionInfo.Direction.OUTPUT, ChannelType.P2P, P2P_HOST_ID);

        // Collects groupFormed from each connection-changed broadcast in order; [false, true]
        // shows the old group was removed before the new connection formed.
        List<Boolean> groupFormed = new ArrayList<>();
        for (Intent intent : shadowOf((Application) context).getBroadcastIntents()) {
            if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
                groupFormed.add(((WifiP2pInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO)).groupFormed);
            }
        }
        assertEquals(Arrays.asList(false, true), groupFormed);
        assertEquals(GO_ADDRESS, P2pFramework.connectedTo);
        assertEquals(LOOPBACK, info.getAddress());
        assertEquals(P2pId.Type.CONNECTOR, P2pId.parse(info.getSessionId()).getType());

        // The group ends on its own: the session's listener hears of it.
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, new WifiP2pInfo()));
        // A fresh WifiP2pInfo has groupFormed false, so the session's listener ends the session
        // and the callback queues its id; the poll waits up to five seconds.
        assertEquals(info.getSessionId(), destroyed.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void p2pOutputConnectsToGroupOwnerFoundByName() throws Exception {
        // The only peer differs in address but carries the host id's network name as its device
        // name and is a group owner, so the connector picks it.
        P2pFramework.peers.add(device(OTHER_GO_ADDRESS, "DIRECT-ab-phone", true));
        P2pFramework.group = group("DIRECT-ab-phone", "passphrase1");
        create(SessionInfo.Direction.OUTPUT, ChannelType.P2P, P2P_HOST_ID);

        assertEquals(OTHER_GO_ADDRESS, P2pFramework.connectedTo);
    }

    @Test
    public void p2pOutputKeepsDefaultIdWhenGroupOwnerNeverFound() throws Exception {
        // The peer with that address is not a group owner, so it does not count.
        P2pFramework.peers.add(device(GO_ADDRESS, "phone", false));
        // Creation still returns without an exception even though no group owner was found.
        SessionInfo info = create(SessionInfo.Direction.OUTPUT, ChannelType.P2P, P2P_HOST_ID);

        // Not the host group's connector id: the connector kept its default id.
        assertEquals(new P2pId().toString(), info.getSessionId());
        // No connection was attempted at all.
        assertEquals(null, P2pFramework.connectedTo);
    }

    @Test
    public void wlanOutputJoinsHostNetworkAndDestroyRestoresWifi() throws Exception {
        // connectWifi first joins the network with OLD_BSSID, so the session has a prior
        // connection to give back.
        WifiManager wifiManager = connectWifi();
        SessionInfo info = create(SessionInfo.Direction.OUTPUT, ChannelType.WLAN, WLAN_HOST_ID);

        assertEquals(HOST_GATEWAY_MAC, wifiManager.getConnectionInfo().getBSSID());
        assertEquals(LOOPBACK, info.getAddress());
        assertEquals(WLanId.Type.CONNECTOR, WLanId.parse(info.getSessionId()).getType());

        // Destroying the connector session rejoins the earlier network, as the BSSID check below
        // shows.
        manager.doDestroySession(info.getSessionId());
        assertEquals(OLD_BSSID, wifiManager.getConnectionInfo().getBSSID());
    }

    @Test
    public void wlanConnectorJoinsAfterAFailedJoin() throws Exception {
        WifiManager wifiManager = connectWifi();
        // The connector is driven directly, outside the manager, to show that a failed doConnect
        // leaves the same object able to join later.
        WLanConnector connector = new WLanConnector(context);
        shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        try {
            connector.doConnect(WLAN_HOST_ID);
            fail("joined with Wi-Fi off");
        } catch (UpnpException e) {
            assertEquals(UpnpError.WIFI_DISABLED, e.getError());
        }

        shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        // Same connector and same host id, now with Wi-Fi on: this join must succeed.
        connector.doConnect(WLAN_HOST_ID);
        assertEquals(HOST_GATEWAY_MAC, wifiManager.getConnectionInfo().getBSSID());
    }

    @Test
    public void wifiDisabledFailsBothEnds() throws Exception {
        WifiManager wifiManager = connectWifi();
        shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        // Both directions check the Wi-Fi state: the input side fails with WIFI_DISABLED even
        // though it has no peer id.
        expectError(UpnpError.WIFI_DISABLED, SessionInfo.Direction.INPUT, ChannelType.WLAN, null);
        expectError(UpnpError.WIFI_DISABLED, SessionInfo.Direction.OUTPUT, ChannelType.WLAN, WLAN_HOST_ID);
    }

    @Test
    public void lanIdsCarryGateway() throws Exception {
        LoopbackLan.connect(context);
        // With this entry the loopback gateway resolves to OWN_GATEWAY_MAC, which both LAN ids
        // must carry.
        ArpCache.entries.put(LOOPBACK, OWN_GATEWAY_MAC);

        // A LAN input session yields a host id of gateway MAC, gateway IP and own IP.
        SessionInfo host = create(SessionInfo.Direction.INPUT, ChannelType.LAN, null);
        LanId hostId = LanId.parse(host.getSessionId());
        assertEquals(LanId.Type.HOST, hostId.getType());
        assertEquals(OWN_GATEWAY_MAC, hostId.getGatewayMac());
        assertEquals(LOOPBACK, hostId.getGatewayIp());
        assertEquals(LOOPBACK, hostId.getIp());

        // The connector is built from the host's id and reports the same gateway MAC and IP.
        SessionInfo connector = create(SessionInfo.Direction.OUTPUT, ChannelType.LAN, host.getSessionId());
        LanId connectorId = LanId.parse(connector.getSessionId());
        assertEquals(LanId.Type.CONNECTOR, connectorId.getType());
        assertEquals(OWN_GATEWAY_MAC, connectorId.getGatewayMac());
        assertEquals(LOOPBACK, connectorId.getGatewayIp());

        // A session to a second host on the same network is one of its own.
        String otherHost = LanId.create(LanId.Type.HOST, OWN_GATEWAY_MAC, LOOPBACK, "127.0.0.2").toString();
        SessionInfo other = create(SessionInfo.Direction.OUTPUT, ChannelType.LAN, otherHost);
        manager.doDestroySession(connector.getSessionId());
        manager.doDestroySession(other.getSessionId());
    }

    @Test
    public void idOfWrongTypeIsRejected() {
        // A connector-type LAN id given as peer gives INVALID_ARGUMENT, while a P2P id on a LAN
        // channel gives SESSION_CREATE instead.
        String connectorId = LanId.create(LanId.Type.CONNECTOR, OWN_GATEWAY_MAC, LOOPBACK, LOOPBACK).toString();
        expectError(UpnpError.INVALID_ARGUMENT, SessionInfo.Direction.OUTPUT, ChannelType.LAN, connectorId);
        expectError(UpnpError.SESSION_CREATE, SessionInfo.Direction.OUTPUT, ChannelType.LAN, P2P_HOST_ID);
    }

    // Builds one WFD video capability on the chosen channel and sets the peer id only when given;
    // the manager writes the session id and address into this same object, which the tests then
    // read.
    private SessionInfo create(SessionInfo.Direction direction, ChannelType channel, String peerId) throws UpnpException {
        SessionInfo info = new SessionInfo();
        info.setDirection(direction);
        info.addCapability(new SessionCapability(channel, ProtocolType.WFD, MediaFormat.VIDEO_ALL, ""));
        if (peerId != null) {
            info.setPeerSessionId(peerId);
        }
        manager.doCreateSession(info, destroyed::add);
        return info;
    }

    // Fails the test when creation succeeds, and when it throws an UpnpException with any other
    // error code.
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
        // addNetwork returns the new network's id, and enabling it with true makes it the current
        // connection, so connection info reports OLD_BSSID.
        wifiManager.enableNetwork(wifiManager.addNetwork(old), true);
        DhcpInfo dhcpInfo = new DhcpInfo();
        // The gateway from DHCP is loopback, the address that the ARP entry below maps to
        // OWN_GATEWAY_MAC.
        dhcpInfo.gateway = LOOPBACK_INT;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        ArpCache.entries.put(LOOPBACK, OWN_GATEWAY_MAC);
        return wifiManager;
    }

    private static WifiP2pDevice device(String address, String name, boolean groupOwner) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        device.deviceName = name;
        // Peers are listed as available, so each one can be chosen as a connection target.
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
        // The owner is the same device for any name, so a connector that matches by name can still
        // get an owner address that differs from its peer's.
        group.setOwner(device(GO_ADDRESS, "phone", true));
        group.setInterface("lo");
        return group;
    }
}
