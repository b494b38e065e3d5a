/*
 * The constructor starts a handler thread and a WifiP2pManager channel on its looper.
 * startDiscovery then registers one receiver for this device's status, the peer list and the
 * connection, and starts peer discovery. The receiver turns each peer list into found, lost and
 * updated calls by comparing it with the previous one. It turns a group being formed or gone into
 * connected or disconnected calls. connect, disconnect and requestConnectionInfo pass results
 * straight to the caller's listener. stopDiscovery unregisters the receiver that startDiscovery
 * registered and ends the thread, so it must follow startDiscovery.
 */
package miui.upnp.external.wifi.p2p.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import miui.upnp.typedef.error.UpnpError;

/**
 * The P2P client's calls on WifiP2pManager and the framework's P2P broadcasts. Every callback
 * runs on the core's own thread, so a caller may block waiting for one.
 */
public class P2pGroupClientCore {
    private static final String TAG = P2pGroupClientCore.class.getSimpleName();

    private Context context;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private HandlerThread thread;

    /**
     * Written from the caller's thread and read by the receiver on the core's thread, hence
     * volatile.
     */
    private volatile DeviceListener deviceListener;
    private volatile ConnectionListener connectionListener;

    /**
     * Peers of the last peer list, by device address; touched only on the core's thread.
     */
    private Map<String, WifiP2pDevice> peers = new HashMap<>();
    /**
     * The group state last seen by the receiver; starting false means a first broadcast without a
     * group is dropped, not reported.
     */
    private boolean connected = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                if (device != null) {
                    // deviceListener is set in startDiscovery before the receiver is registered,
                    // so it is in place by the time this runs.
                    deviceListener.onThisDeviceStatusChanged(device);
                }
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                if (list != null) {
                    onPeersChanged(list);
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                // A missing WifiP2pInfo counts as no group formed.
                onConnectionChanged(info != null && info.groupFormed, group);
            }
        }
    };

    public P2pGroupClientCore(Context context) {
        this.context = context;
        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        thread = new HandlerThread(TAG);
        thread.start();
        // Every ActionListener and ConnectionInfoListener on this channel runs on this thread's
        // looper.
        channel = manager.initialize(context, thread.getLooper(), null);
    }

    /**
     * Listens to this device's status, the peer list and the connection, then starts peer
     * discovery; handler hears whether discovery started.
     */
    public void startDiscovery(final CompletedHandler handler, DeviceListener listener) {
        deviceListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Registered before discoverPeers, so peer lists caused by the discovery reach
        // onPeersChanged.
        context.registerReceiver(receiver, filter, null, new Handler(thread.getLooper()));
        manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                handler.onSucceed();
            }

            @Override
            public void onFailure(int reason) {
                Log.e(TAG, "discoverPeers failed: " + reason);
                handler.onFailed();
            }
        });
    }

    /**
     * Stops discovery and the broadcasts; the core is not used after this.
     */
    public void stopDiscovery() {
        // With a null listener the result of stopping is not reported. unregisterReceiver throws
        // for a receiver that was never registered, so startDiscovery must have run.
        manager.stopPeerDiscovery(channel, null);
        context.unregisterReceiver(receiver);
        // The thread is not restarted, so a new core is needed to discover again.
        thread.quitSafely();
    }

    public void requestConnectionInfo(final P2pConnectionInfoListener listener) {
        manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                listener.onP2pConnectionInfoAvailable(info);
            }
        });
    }

    /**
     * Leaves (removes) the current group.
     */
    public void disconnect(final DisconnectListener listener) {
        manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int reason) {
                listener.onFailure(reason);
            }
        });
    }

    /**
     * Hears the connection being made (with this device's IP in the group) and lost.
     */
    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /**
     * Asks the framework to join the group owner at address; handler hears whether the request
     * was taken. INVALID_ARGUMENT for an empty address.
     */
    public UpnpError connect(String address, final CompletedHandler handler) {
        // Null counts as empty; the handler is then never called.
        if (TextUtils.isEmpty(address)) {
            return UpnpError.INVALID_ARGUMENT;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = address;
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                handler.onSucceed();
            }

            @Override
            public void onFailure(int reason) {
                Log.e(TAG, "connect failed: " + reason);
                handler.onFailed();
            }
        });
        // OK only means the request was sent; the handler and then a connection broadcast tell
        // whether it worked.
        return UpnpError.OK;
    }

    /**
     * Reports peers new to the list as found, gone ones as lost, and changed ones as updated.
     */
    private void onPeersChanged(WifiP2pDeviceList list) {
        // Worked example: last holds A and B, and the new list holds B and C. B is taken out of
        // last and compared, and C is not in last, so it is found. A is left in last and is
        // reported lost.
        Map<String, WifiP2pDevice> last = peers;
        peers = new HashMap<>();
        for (WifiP2pDevice device : list.getDeviceList()) {
            peers.put(device.deviceAddress, device);
            WifiP2pDevice old = last.remove(device.deviceAddress);
            if (old == null) {
                deviceListener.onDeviceFound(device);
            } else if (!old.toString().equals(device.toString())) {
                deviceListener.onDeviceUpdate(device);
            }
        }
        for (WifiP2pDevice device : last.values()) {
            deviceListener.onDeviceLost(device);
        }
    }

    /**
     * Tells the listener only of changes, so the state at registration is not reported as a loss.
     */
    private void onConnectionChanged(boolean groupFormed, WifiP2pGroup group) {
        // Example: connected is false and a broadcast says no group, so nothing happens. When one
        // says formed, connected becomes true and onConnected runs once; further formed broadcasts
        // return here.
        if (groupFormed == connected) {
            return;
        }
        connected = groupFormed;
        // Read once into a local, since the volatile field can change between the null check and
        // the call; a change seen with no listener still updates connected and is never reported
        // later.
        ConnectionListener listener = connectionListener;
        if (listener == null) {
            return;
        }
        if (connected) {
            // A missing group gives onConnected(null), and so does an interface with no IPv4
            // address.
            listener.onConnected(group == null ? null : getIp(group.getInterface()));
        } else {
            listener.onDisconnected();
        }
    }

    /**
     * The first IPv4 address of the group's network interface, or null.
     */
    private static String getIp(String interfaceName) {
        try {
            // getByName gives null for an unknown name, and a null name skips the lookup.
            NetworkInterface intf = interfaceName == null ? null : NetworkInterface.getByName(interfaceName);
            if (intf != null) {
                // Addresses are tried in the interface's own order, with IPv6 ones skipped.
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failed lookup also ends in null.
            e.printStackTrace();
        }
        return null;
    }

    public interface CompletedHandler {
        void onSucceed();

        void onFailed();
    }

    /**
     * Every method is called on the core's thread from the receiver.
     */
    public interface DeviceListener {
        void onThisDeviceStatusChanged(WifiP2pDevice thisDevice);

        void onDeviceFound(WifiP2pDevice device);

        void onDeviceLost(WifiP2pDevice device);

        void onDeviceUpdate(WifiP2pDevice device);
    }

    public interface P2pConnectionInfoListener {
        void onP2pConnectionInfoAvailable(WifiP2pInfo info);
    }

    public interface DisconnectListener {
        void onSuccess();

        void onFailure(int reason);
    }

    /**
     * onConnected's selfIp may be null, as getIp and onConnectionChanged show.
     */
    public interface ConnectionListener {
        void onConnected(String selfIp);

        void onDisconnected();
    }
}
