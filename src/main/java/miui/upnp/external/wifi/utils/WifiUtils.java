/*
 * Static Wi-Fi helpers: a public table of five timeouts, a scan trigger that delegates to
 * WifiManager, and configStaticIp, which returns its argument unchanged.
 */
package miui.upnp.external.wifi.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

public class WifiUtils {
    private static final String TAG = WifiUtils.class.getName();
    public static final long[] TIMEOUT = {2000L, 3000L, 3000L, 4000L, 6000L};

    public WifiUtils() {
    }

    public static WifiConfiguration configStaticIp(WifiConfiguration wifiConfig) {
        return wifiConfig;
    }

    public static void startScan(WifiManager wifiManager) {
        wifiManager.startScan();
    }
}
