package miui.upnp.external.wifi.ap.impl.hacker.reflector;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Calls WifiManager's hidden hotspot methods by reflection. Where a method is absent (it differs
 * between releases), the call logs and reports failure.
 */
public class WifiManagerReflector {
    private static final String TAG = WifiManagerReflector.class.getSimpleName();

    /**
     * WifiManager.WIFI_AP_STATE_FAILED (hidden).
     */
    private static final int WIFI_AP_STATE_FAILED = 14;

    private WifiManagerReflector() {
    }

    /**
     * The hotspot state (13 is enabled), or WIFI_AP_STATE_FAILED when it can't be read.
     */
    public static int getWifiApState(WifiManager wifiManager) {
        try {
            return (Integer) WifiManager.class.getMethod("getWifiApState").invoke(wifiManager);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "getWifiApState failed: " + e);
            return WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * Turns the hotspot on or off.
     */
    public static void setWifiApEnabled(WifiManager wifiManager, WifiConfiguration config, boolean enabled) {
        try {
            WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, config, enabled);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "setWifiApEnabled failed: " + e);
        }
    }
}
