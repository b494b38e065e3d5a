/*
 * doInitialize sets up the P2P manager, a handler thread, a channel and the receiver, asks for a
 * group, and blocks on this object's monitor. It stops blocking when the receiver copies the
 * group's owner address, name, passphrase and IP into fields, when createGroup fails, or when the
 * wait ends. The getters then read those fields. doDestroy asks for removal, blocks the same way,
 * then unregisters the receiver and ends the thread, so it needs the manager, channel and thread
 * that doInitialize made and must come after it.
 */
package miui.upnp.external.wifi.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import miui.upnp.external.wifi.utils.WifiUtils;

/**
 * Creates an autonomous P2P group with this device as owner. The group's details come from the
 * framework's connection broadcast, which arrives on a thread of this class's own.
 */
public class P2pGroupOwnerImpl implements P2pGroupOwner {
    private static final String TAG = P2pGroupOwnerImpl.class.getSimpleName();

    /**
     * Longest wait for the formed group, and for its removal.
     */
    private static final long GROUP_TIMEOUT_MS = WifiUtils.TIMEOUT[WifiUtils.TIMEOUT.length - 1];

    private Context context;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private HandlerThread thread;

    private String selfIp;
    private String macAddress;
    private String networkName;
    private String passphrase;
    /**
     * Set only by removeGroup's onSuccess; doDestroy clears it before each request so an earlier
     * result is not returned.
     */
    private boolean removed;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
            // Only a formed group with this device as owner counts; any other connection broadcast
            // leaves the fields as they are and wakes no one.
            if (info == null || !info.groupFormed || !info.isGroupOwner || group == null) {
                return;
            }
            synchronized (P2pGroupOwnerImpl.this) {
                macAddress = group.getOwner().deviceAddress;
                networkName = group.getNetworkName();
                passphrase = group.getPassphrase();
                // selfIp is the field doInitialize checks; all four are written under the lock
                // before notify, so the woken waiter sees them together.
                selfIp = info.groupOwnerAddress.getHostAddress();
                P2pGroupOwnerImpl.this.notify();
            }
        }
    };

    public P2pGroupOwnerImpl(Context context) {
        this.context = context;
    }

    /**
     * Creates the group and waits up to GROUP_TIMEOUT_MS for its details; false (and the group
     * removed) when they did not come.
     */
    @Override
    public synchronized boolean doInitialize() {
        Log.d(TAG, "doInitialize");
        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        thread = new HandlerThread(TAG);
        thread.start();
        // The channel's callbacks, like the receiver, run on this thread and not on the caller's,
        // which is blocked in wait.
        channel = manager.initialize(context, thread.getLooper(), null);
        context.registerReceiver(receiver, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION),
                null, new Handler(thread.getLooper()));
        // The callbacks need this object's lock, which wait() below gives up, so none is missed.
        manager.createGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "createGroup onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                Log.e(TAG, "createGroup onFailure: " + reason);
                synchronized (P2pGroupOwnerImpl.this) {
                    P2pGroupOwnerImpl.this.notify();
                }
            }
        });
        try {
            // A single wait: it ends on the receiver's notify, on onFailure's notify, or when time
            // runs out, and selfIp tells which.
            wait(GROUP_TIMEOUT_MS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (selfIp == null) {
            Log.e(TAG, "no group info in time");
            // doDestroy runs with the lock still held, which the reentrant monitor allows; it also
            // removes the receiver and ends the thread, and its result is ignored here.
            doDestroy();
            return false;
        }
        Log.d(TAG, String.format("group %s owned by %s at %s", networkName, macAddress, selfIp));
        return true;
    }

    /**
     * Removes the group, waiting up to GROUP_TIMEOUT_MS; true when the framework removed it.
     */
    @Override
    public synchronized boolean doDestroy() {
        Log.d(TAG, "doDestroy");
        removed = false;
        manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                synchronized (P2pGroupOwnerImpl.this) {
                    removed = true;
                    P2pGroupOwnerImpl.this.notify();
                }
            }

            @Override
            public void onFailure(int reason) {
                Log.e(TAG, "removeGroup onFailure: " + reason);
                synchronized (P2pGroupOwnerImpl.this) {
                    P2pGroupOwnerImpl.this.notify();
                }
            }
        });
        try {
            // wait gives up the lock so onSuccess or onFailure, on the handler thread, can set
            // removed and notify.
            wait(GROUP_TIMEOUT_MS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Done whether or not removal succeeded; a later doInitialize starts a new thread and
        // registers the receiver again.
        context.unregisterReceiver(receiver);
        thread.quitSafely();
        return removed;
    }

    @Override
    public String getSelfIp() {
        // Null until an owner broadcast has been received; doDestroy does not clear this or the
        // other three fields.
        return selfIp;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    @Override
    public String getPassphrase() {
        return passphrase;
    }
}
