package miui.upnp.external.wifi.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import miui.upnp.external.wifi.ap.impl.hacker.reflector.WifiManagerReflector;

/**
 * Process-wide snapshot of the Wi-Fi state, taken by save() and put back by restore().
 */
public class WifiStore {
    private static final Object classLock = WifiStore.class;
    private static WifiStore instance;
    private static final String TAG = "WifiStore";
    private boolean wifiApEnabled;
    private int networkId;
    private boolean wifiEnabled;
    private WifiManager wfManager;
    private boolean initState;

    private WifiStore(Context context){
        this.networkId = -1;
        this.initState = false;
        this.wfManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Holds a lock on the class object so two threads can't both create an instance.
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
     * initState.
     */
    public void save() {
        if(!this.initState) {
            Log.d(TAG, "save");
            this.wifiEnabled = this.wfManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
            this.wifiApEnabled = WifiManagerReflector.getWifiApState(this.wfManager) == 13;
            // networkId stays -1 when Wi-Fi is off or there is no connection info, so restore()
            // won't re-enable a network.
            if(this.wifiEnabled && this.wfManager.getConnectionInfo() != null) {
                this.networkId = this.wfManager.getConnectionInfo().getNetworkId();
            }

            this.initState = true;
            Log.d(TAG, "save wifiEnabled:" + this.wifiEnabled);
            Log.d(TAG, "save wifiApEnabled:" + this.wifiApEnabled);
        }

    }

    /**
     * Does nothing unless save() ran first.
     */
    public void restore() {
        if(this.initState) {
            Log.d(TAG, "restore");
            if(this.wfManager.isWifiEnabled() != this.wifiEnabled) {
                this.wfManager.setWifiEnabled(this.wifiEnabled);
            }

            if(this.networkId >= 0) {
                this.wfManager.enableNetwork(this.networkId, true);
            }

            // Turns the hotspot off every time, whatever wifiApEnabled was at save time.
            WifiManagerReflector.setWifiApEnabled(this.wfManager, null, false);
            // Drops the singleton and nulls wfManager, so this object can't be reused; call
            // getInstance again for a new snapshot.
            WifiStore.instance = null;
            this.wfManager = null;
            this.initState = false;
            Log.d(TAG, "restore wifiEnabled:" + this.wifiEnabled);
            Log.d(TAG, "restore wifiApEnabled:" + this.wifiApEnabled);
        }

    }
}
