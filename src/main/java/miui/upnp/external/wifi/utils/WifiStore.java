/*
 * Takes a snapshot of the device's Wi-Fi state and later puts it back: whether Wi-Fi and the
 * hotspot are on, and the id of the connected network. getInstance hands out one shared object.
 * save records the state once, and restore reapplies it, turns the hotspot off and discards the
 * object, so calls are expected to come as a save followed by a restore. Hotspot state is read and
 * set through WifiManagerReflector instead of WifiManager.
 */
package miui.upnp.external.wifi.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import miui.upnp.external.wifi.ap.impl.hacker.reflector.WifiManagerReflector;

public class WifiStore {
    private static final Object classLock = WifiStore.class;
    private static WifiStore instance;
    private static final String TAG = "WifiStore";
    private boolean wifiApEnabled;
    /**
     * -1 means no network was recorded, and restore then skips enableNetwork.
     */
    private int networkId;
    private boolean wifiEnabled;
    private WifiManager wifiManager;
    /**
     * Guards both methods: save works only while this is false, and restore works only while it is
     * true.
     */
    private boolean saved;

    private WifiStore(Context context){
        this.networkId = -1;
        this.saved = false;
        this.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The context is used only when a new instance is created; later calls ignore it until restore
     * clears instance.
     */
    public static WifiStore getInstance(Context context) {
        synchronized(WifiStore.classLock) {
            if(WifiStore.instance == null) {
                WifiStore.instance = new WifiStore(context);
            }

            return WifiStore.instance;
        }
    }

    /**
     * Only the first call takes a snapshot; later calls do nothing until restore() clears
     * saved.
     */
    public void save() {
        if(!this.saved) {
            Log.d(TAG, "save");
            this.wifiEnabled = this.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
            // Counts as enabled only when the reflected state equals 13.
            this.wifiApEnabled = WifiManagerReflector.getWifiApState(this.wifiManager) == 13;
            // The network id is taken only when Wi-Fi is on and connection info exists; otherwise
            // it keeps its earlier value.
            if(this.wifiEnabled && this.wifiManager.getConnectionInfo() != null) {
                this.networkId = this.wifiManager.getConnectionInfo().getNetworkId();
            }

            this.saved = true;
            Log.d(TAG, "save wifiEnabled:" + this.wifiEnabled);
            Log.d(TAG, "save wifiApEnabled:" + this.wifiApEnabled);
        }

    }

    public void restore() {
        if(this.saved) {
            Log.d(TAG, "restore");
            // Toggles Wi-Fi only when its current state differs from the snapshot, so no redundant
            // enable or disable request is sent.
            if(this.wifiManager.isWifiEnabled() != this.wifiEnabled) {
                this.wifiManager.setWifiEnabled(this.wifiEnabled);
            }

            if(this.networkId >= 0) {
                // Passing true reconnects to the saved network and disables the others.
                this.wifiManager.enableNetwork(this.networkId, true);
            }

            // Turns the hotspot off with a null configuration, whatever value wifiApEnabled holds.
            WifiManagerReflector.setWifiApEnabled(this.wifiManager, null, false);
            // Drops the singleton and nulls wifiManager, so this object can't be reused; call
            // getInstance again for a new snapshot.
            WifiStore.instance = null;
            this.wifiManager = null;
            this.saved = false;
            Log.d(TAG, "restore wifiEnabled:" + this.wifiEnabled);
            Log.d(TAG, "restore wifiApEnabled:" + this.wifiApEnabled);
        }

    }
}
