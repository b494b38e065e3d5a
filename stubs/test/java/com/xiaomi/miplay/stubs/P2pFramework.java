// Stands in for the phone framework's Wi-Fi P2P (WifiP2pManager): it finds the peers the test
// set, forms or joins the test's group on loopback, and sends the P2P broadcasts, a little later.
package com.xiaomi.miplay.stubs;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The framework's Wi-Fi P2P: answers a little later on the caller's P2P channel thread and
 * sends the P2P broadcasts.
 */
@Implements(WifiP2pManager.class)
public class P2pFramework extends ShadowWifiP2pManager {
    private static final String LOOPBACK = "127.0.0.1";

    public static WifiP2pGroup group;
    public static boolean formed;
    public static String connectedTo;
    public static final List<WifiP2pDevice> peers = new ArrayList<>();
    private static Handler handler;

    @Implementation
    protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        handler = new Handler(looper);
        return super.initialize(context, looper, listener);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, final WifiP2pManager.ActionListener listener) {
        // Discovery here always succeeds and lists the test's peers, while the framework can
        // report onFailure with a reason.
        later(() -> {
            listener.onSuccess();
            send(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(
                    WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(peers))));
            send(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION).putExtra(
                    WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, self()));
        });
    }

    /**
     * An empty body: the listener is never called, whereas the framework answers through onSuccess
     * or onFailure.
     */
    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
    }

    @Implementation
    protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
        later(() -> listener.onConnectionInfoAvailable(info(formed)));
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

    /**
     * This phone's own P2P device, which is not a group owner.
     */
    private static WifiP2pDevice self() {
        WifiP2pDevice device = new WifiP2pDevice();
        // A fixed address and name, where the framework reports this phone's own P2P device.
        device.deviceAddress = "02:00:00:00:00:0a";
        device.deviceName = "self";
        device.status = WifiP2pDevice.AVAILABLE;
        return device;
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
