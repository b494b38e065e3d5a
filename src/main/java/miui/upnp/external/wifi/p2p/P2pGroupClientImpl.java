/*
 * Drives a Wi-Fi P2P client through P2pGroupClientCore and turns its asynchronous callbacks into
 * blocking calls. doInitialize first clears any group that is already formed, then starts
 * discovery and waits for this device's status; discovery callbacks keep a map of nearby group
 * owners. doConnect finds the requested owner, or waits for it to appear, then connects and waits
 * for a connection callback, which records the assigned IP. Each blocking step waits, with a
 * timeout, on a monitor object that the callbacks notify: myStatus, groupOwners or a per-call
 * result object. doInitialize has to run before doConnect, and doDestroy lets a later doInitialize
 * build a new core.
 */
package miui.upnp.external.wifi.p2p;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import miui.upnp.external.wifi.p2p.core.P2pDeviceStatus;
import miui.upnp.external.wifi.p2p.core.P2pGroupClientCore;
import miui.upnp.external.wifi.p2p.listener.P2pConnectionListener;
import miui.upnp.external.wifi.p2p.listener.P2pConnectionStatus;
import miui.upnp.typedef.error.UpnpError;

public class P2pGroupClientImpl implements P2pGroupClient {
    private static final String TAG = P2pGroupClientImpl.class.getSimpleName();

    /**
     * Used both for each wait inside resetP2pStatusIfNecessary and for the wait on this device's
     * status, so doInitialize can block for about 1000 + 1000 + 300 + 1000 = 3300 ms.
     */
    private static final int START_P2P_DISCOVERY_TIMEOUT_MS = 1000;

    private static final int DISCONNECT_TIMEOUT_MS = 16000;

    /**
     * Worst case for doConnect is this wait plus CONNECT_TIMEOUT_MS, which is 20000 + 16000 =
     * 36000 ms.
     */
    private static final int WAITING_GO_TIMEOUT_MS = 20000;

    private static final int CONNECT_TIMEOUT_MS = 16000;

    private final ThisDeviceStatus myStatus = new ThisDeviceStatus();
    private final GroupOwners groupOwners = new GroupOwners();

    /**
     * Null means not initialized. doInitialize creates it and doDestroy clears it.
     */
    private P2pGroupClientCore core;
    private Context context;

    /**
     * Only told of DISCONNECTED, from onDisconnected. That can happen after doConnect has already
     * returned.
     */
    private P2pConnectionListener p2pConnectionListener;

    public P2pGroupClientImpl(Context context) {
        this.context = context;
    }

    public void setListener(P2pConnectionListener listener) {
        this.p2pConnectionListener = listener;
    }

    @Override
    public synchronized boolean doInitialize() {
        Log.e(TAG, "doInitialize");

        boolean initialized = false;

        long startTime = System.currentTimeMillis();

        // A second call does no work and just reports the current status.
        if (core != null) {
            Log.d(TAG, "already initialized");
        } else {
            core = new P2pGroupClientCore(context);

            // Runs before discovery so that a group left over from earlier is disconnected first.
            resetP2pStatusIfNecessary(core, START_P2P_DISCOVERY_TIMEOUT_MS);

            core.startDiscovery(new P2pGroupClientCore.CompletedHandler() {
                @Override
                public void onSucceed() {
                    Log.d(TAG, "startDiscovery onSucceed");
                }

                @Override
                public void onFailed() {
                    Log.d(TAG, "startDiscovery onFailed");
                    synchronized (myStatus) {
                        // Setting FAILED makes doInitialize return false.
                        myStatus.status = P2pDeviceStatus.FAILED;
                        // The notify is sent only while doInitialize is waiting. doDisconnect also
                        // waits on myStatus, but with waiting false, so status changes do not end
                        // its wait.
                        if (myStatus.waiting) {
                            myStatus.notify();
                        }
                    }
                }
            }, new P2pGroupClientCore.DeviceListener() {
                @Override
                public void onThisDeviceStatusChanged(WifiP2pDevice thisDevice) {
                    Log.d(TAG, "onThisDeviceAvailable");
                    synchronized (myStatus) {
                        // P2pDeviceStatus.retrieveStatus maps the platform status code. Only
                        // AVAILABLE lets doInitialize return true.
                        myStatus.status = P2pDeviceStatus.retrieveStatus(thisDevice.status);
                        myStatus.deviceAddress = thisDevice.deviceAddress;
                        if (myStatus.waiting) {
                            myStatus.notify();
                        }
                    }
                }

                @Override
                public void onDeviceFound(WifiP2pDevice device) {
                    Log.d(TAG, "onDeviceFound");
                    synchronized (groupOwners) {
                        groupOwners.put(device);
                        // The waiting doConnect is woken only once its owner can be found, either
                        // by address or by name.
                        if (groupOwners.getWaitingGroupOwner() != null
                            && groupOwners.isFound(groupOwners.getWaitingGroupOwner())) {
                            groupOwners.notify();
                        }
                    }
                }

                @Override
                public void onDeviceLost(WifiP2pDevice device) {
                    Log.d(TAG, "onDeviceLost");
                    synchronized (groupOwners) {
                        // The map's remove drops the device only if it still reports itself as a
                        // group owner.
                        groupOwners.remove(device);
                    }
                }

                @Override
                public void onDeviceUpdate(WifiP2pDevice device) {
                    Log.d(TAG, "onDeviceUpdate");
                    synchronized (groupOwners) {
                        groupOwners.update(device);
                        if (groupOwners.getWaitingGroupOwner() != null
                                && groupOwners.isFound(groupOwners.getWaitingGroupOwner())) {
                            groupOwners.notify();
                        }
                    }
                }
            });

            synchronized (myStatus) {
                // The wait is skipped if a callback already set the status before this lock was
                // taken.
                if (myStatus.status != P2pDeviceStatus.UNDEFINED) {
                    Log.d(TAG, "status is not undefined");
                } else {
                    myStatus.waiting = true;
                    try {
                        myStatus.wait(START_P2P_DISCOVERY_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    myStatus.waiting = false;
                }
            }
        }

        // Returns false on FAILED, on any other status, and when the wait timed out with the
        // status still UNDEFINED.
        initialized = myStatus.status == P2pDeviceStatus.AVAILABLE;

        long endTime = System.currentTimeMillis();

        Log.e(TAG, String.format("doInitialize -> %s [%d ms]", Boolean.toString(initialized), endTime - startTime));

        return initialized;
    }


    /**
     * Blocks the caller. It asks core for the connection info, and if a group is formed it
     * disconnects and then pauses. Each wait is bounded by timeoutMs, so the total is about 2 ×
     * timeoutMs + 300 ms.
     */
    private void resetP2pStatusIfNecessary(P2pGroupClientCore core, int timeoutMs) {
        Log.d(TAG, "resetP2pStatusIfNecessary");
        final P2pConnection connection = new P2pConnection();
        core.requestConnectionInfo(new P2pGroupClientCore.P2pConnectionInfoListener() {
            @Override
            public void onP2pConnectionInfoAvailable(WifiP2pInfo info) {
                Log.e(TAG, "P2p groupFormed: " + info.groupFormed);
                Log.e(TAG, "P2p isGroupOwner: " + info.isGroupOwner);
                Log.e(TAG, "P2p groupOwnerAddress: " + info.groupOwnerAddress);
                synchronized (connection) {
                    // The notify happens whether or not a group is formed; isConnected turns true
                    // only when groupFormed is set.
                    if (info.groupFormed) {
                        connection.isConnected = true;
                    }
                    connection.notify();
                }
            }
        });
        synchronized (connection) {
            try {
                connection.wait(timeoutMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // If the wait is interrupted, the method returns without trying to disconnect.
                return;
            }
        }
        if (connection.isConnected) {
            Log.d(TAG, "P2p is connected, must reset ...");
            // Success and failure both just end the wait; the reset goes ahead either way.
            core.disconnect(new P2pGroupClientCore.DisconnectListener() {
                @Override
                public void onSuccess() {
                    synchronized (connection) {
                        connection.notify();
                    }
                }

                @Override
                public void onFailure(int reason) {
                    synchronized (connection) {
                        connection.notify();
                    }
                }
            });
            synchronized (connection) {
                try {
                    connection.wait(timeoutMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
            try {
                // Waits 300 ms after the disconnect callback, or after the timeout, before
                // returning to doInitialize.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "P2p reset OK.");
        }
    }

    @Override
    public synchronized boolean doDestroy() {
        Log.e(TAG, "doDestroy");

        // Clearing the state means the next doInitialize creates a new core and waits again for
        // the status.
        if (core != null) {
            core.stopDiscovery();
            core = null;
            groupOwners.clear();
            myStatus.status = P2pDeviceStatus.UNDEFINED;
        }

        return true;
    }

    @Override
    public String getMacAddress() {
        return myStatus.deviceAddress;
    }

    @Override
    public synchronized boolean doConnect(String address, String name) {
        Log.e(TAG, String.format("doConnect to %s (%s)", address, name));

        long startTime = System.currentTimeMillis();

        final ConnectResult result = new ConnectResult();

        // leaving this block skips the connect attempt but still logs the result
        attempt:
        {
            WifiP2pDevice groupOwner = groupOwners.getGroupOwner(address, name);
            if (groupOwner != null) {
                // When the owner is already connected, core.connect is not called and myStatus.ip
                // is left as it was.
                if (groupOwner.status == WifiP2pDevice.CONNECTED) {
                    Log.e(TAG, "groupOwners isConnected");
                    result.connected = true;
                    break attempt;
                }
            } else {
                // Waits for onDeviceFound or onDeviceUpdate to add a matching owner.
                // Wait-until-found is handed over through setWaitingGroupOwner.
                synchronized (groupOwners) {
                    Log.d(TAG, "waiting GroupOwner...");
                    groupOwners.setWaitingGroupOwner(new GroupOwner(address, name));
                    try {
                        groupOwners.wait(WAITING_GO_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break attempt;
                    }
                    groupOwners.setWaitingGroupOwner(null);
                }

                // Looks the owner up again, because the wait can also end by timing out.
                groupOwner = groupOwners.getGroupOwner(address, name);
                if (groupOwner == null) {
                    Log.e(TAG, "GroupOwner not found");
                    break attempt;
                }
            }

            // Replaces the connection listener on every call, so only the callbacks of the latest
            // doConnect update a result.
            core.setConnectionListener(new P2pGroupClientCore.ConnectionListener() {
                @Override
                public void onConnected(String selfIp) {
                    Log.d(TAG, String.format("onConnected, selfIp: %s", selfIp));
                    synchronized (result) {
                        // myStatus.ip keeps this value after doDisconnect and doDestroy, and
                        // getSelfIp returns it.
                        myStatus.ip = selfIp;
                        result.connected = true;
                        result.ip = selfIp;
                        result.done = true;
                        result.notify();
                    }
                }

                @Override
                public void onDisconnected() {
                    Log.d(TAG, "onDisconnected");
                    synchronized (result) {
                        result.connected = false;
                        result.done = true;
                        result.notify();
                    }

                    if (p2pConnectionListener != null) {
                        p2pConnectionListener.onP2pConnectionStatusChanged(P2pConnectionStatus.DISCONNECTED);
                    }
                }
            });

            // The owner found, which may be matched by name under another address.
            UpnpError ret = core.connect(groupOwner.deviceAddress, new P2pGroupClientCore.CompletedHandler() {
                @Override
                public void onSucceed() {
                    Log.e(TAG, "connect onSucceed");
                }

                @Override
                public void onFailed() {
                    Log.e(TAG, "connect onFailed");
                    synchronized (result) {
                        result.connected = false;
                        result.done = true;
                        result.notify();
                    }
                }
            });
            // If the connect call is refused, connected stays false and the method returns at once
            // without waiting.
            if (!ret.equals(UpnpError.OK)) {
                Log.e(TAG, "doConnect failed");
            } else {
                synchronized (result) {
                    try {
                        // Ends on onConnected, onDisconnected or connect failure, or after 16 s
                        // with connected still false; skipped when one of them came first.
                        if (!result.done) {
                            result.wait(CONNECT_TIMEOUT_MS);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        long endTime = System.currentTimeMillis();

        Log.e(TAG, String.format("doConnect -> %s [%d ms]", result.connected ? "connected" : "connect failed", endTime - startTime));

        return result.connected;
    }

    @Override
    public synchronized boolean doDisconnect() {
        Log.e(TAG, "doDisconnect");
        // Both disconnect callbacks end the wait below.
        if (core != null) {
            core.disconnect(new P2pGroupClientCore.DisconnectListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "doDisconnect onSuccess");
                    synchronized (myStatus) {
                        myStatus.notify();
                    }
                }

                @Override
                public void onFailure(int reason) {
                    Log.e(TAG, "doDisconnect onFailure");
                    synchronized (myStatus) {
                        myStatus.notify();
                    }
                }
            });
        }

        synchronized (myStatus) {
            try {
                myStatus.wait(DISCONNECT_TIMEOUT_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Until the next onThisDeviceStatusChanged, doInitialize on the existing core returns
        // false, because the status is no longer AVAILABLE.
        myStatus.status = P2pDeviceStatus.UNDEFINED;

        return true;
    }

    @Override
    public String getSelfIp() {
        return myStatus.ip;
    }


    /**
     * Shared between doInitialize, doDisconnect and the discovery callbacks, using myStatus as the
     * lock. waiting tells the callbacks that doInitialize is blocked on it.
     */
    private class ThisDeviceStatus {
        boolean waiting = false;

        /**
         * UNDEFINED is the starting value, and doDestroy and doDisconnect restore it. doInitialize
         * waits only while the status is still UNDEFINED.
         */
        P2pDeviceStatus status = P2pDeviceStatus.UNDEFINED;
        String deviceAddress;
        String ip = null;
    }

    /**
     * The address and name that doConnect is waiting for. They are matched through getGroupOwner,
     * so either one can identify the owner.
     */
    private class GroupOwner {
        private String address = null;
        private String name = null;

        public GroupOwner(String address, String name) {
            this.address = address;
            this.name = name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return this.address;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Only devices where isGroupOwner() is true are tracked, keyed by deviceAddress. Callers hold
     * the instance lock, which is also the monitor doConnect waits on; lookups and clear take it
     * themselves.
     */
    private class GroupOwners {
        /**
         * Non-null only while doConnect is waiting. The discovery callbacks check it to decide
         * whether to notify.
         */
        private GroupOwner waitingGo = null;
        private Map<String, WifiP2pDevice> gos = new HashMap<String, WifiP2pDevice>();

        public GroupOwner getWaitingGroupOwner() {
            return this.waitingGo;
        }

        public void setWaitingGroupOwner(GroupOwner go) {
            this.waitingGo = go;
        }

        public void put(WifiP2pDevice device) {
            // Devices that are not group owners are ignored, so the map only ever holds owners.
            if (device.isGroupOwner()) {
                gos.put(device.deviceAddress, device);
            }
        }
        public void update(WifiP2pDevice device) {
            // A device that is no longer a group owner is dropped.
            gos.remove(device.deviceAddress);
            if (device.isGroupOwner()) {
                gos.put(device.deviceAddress, device);
            }
        }
        public void remove(WifiP2pDevice device) {
            if (device.isGroupOwner()) {
                gos.remove(device.deviceAddress);
            }
        }
        public synchronized void clear() {
            gos.clear();
        }

        /**
         * Tries an exact address key first. Otherwise it returns the first owner whose deviceName
         * equals name, in HashMap order; with two owners sharing a name, either may come back. A
         * null name turns the name search off.
         */
        public synchronized WifiP2pDevice getGroupOwner(String address, String name) {
            WifiP2pDevice go = gos.get(address);
            if (go == null) {
                if (name != null) {
                    for (WifiP2pDevice device : gos.values()) {
                        if (name.equals(device.deviceName)) {
                            Log.e(TAG, String.format("address is not equal(%s != %s), but name is equal: %s", address, device.deviceAddress, name));
                            go = device;
                            break;
                        }
                    }
                }
            }
            Log.e(TAG, String.format("getGroupOwner(%s %s): %s", address, name, go == null ? "false" : "true"));
            return go;
        }

        /**
         * Found means getGroupOwner returns a device for the address or the name.
         */
        public boolean isFound(GroupOwner go) {
            return getGroupOwner(go.getAddress(), go.getName()) != null;
        }
    }

    /**
     * One per doConnect call, and also its monitor. done records that some callback has already
     * decided connected; ip copies selfIp, though only connected is returned.
     */
    private class ConnectResult {
        boolean done = false;
        boolean connected = false;
        String ip = null;
    }

    /**
     * Monitor and flag shared by the connection-info callback and the disconnect callback in
     * resetP2pStatusIfNecessary.
     */
    private class P2pConnection {
        boolean isConnected = false;
    }
}
