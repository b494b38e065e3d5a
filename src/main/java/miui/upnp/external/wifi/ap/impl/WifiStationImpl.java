package miui.upnp.external.wifi.ap.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import miui.upnp.external.wifi.ap.WifiStation;
import miui.upnp.external.wifi.utils.WifiUtils;
import miui.upnp.typedef.error.UpnpError;

/**
 * Joins a WPA2 network through WifiManager and waits for the framework's network state broadcast.
 */
public class WifiStationImpl implements WifiStation {
    private static final String TAG = WifiStationImpl.class.getSimpleName();

    private Context context;
    private WifiManager wifiManager;
    private boolean connected = false;

    public WifiStationImpl(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Adds the network and enables it once per WifiUtils.TIMEOUT entry, each time waiting that long
     * to be connected to bssid. WIFI_DISABLED when Wi-Fi is off, WIFI when the network can't be
     * added or joined.
     */
    @Override
    public synchronized UpnpError doConnect(String ssid, final String bssid, String password) {
        Log.d(TAG, String.format("doConnect: %s (%s)", ssid, bssid));
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return UpnpError.WIFI_DISABLED;
        }

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        config.BSSID = bssid;
        config.preSharedKey = quoted(password);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        int networkId = wifiManager.addNetwork(config);
        if (networkId < 0) {
            return UpnpError.WIFI;
        }

        // Broadcasts arrive on a thread of their own, so a caller on the main thread can wait.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (networkInfo != null && networkInfo.isConnected()
                        && wifiInfo != null && bssid.equalsIgnoreCase(wifiInfo.getBSSID())) {
                    synchronized (WifiStationImpl.this) {
                        connected = true;
                        WifiStationImpl.this.notify();
                    }
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION),
                null, new Handler(thread.getLooper()));
        try {
            for (int i = 0; i < WifiUtils.TIMEOUT.length && !connected; i++) {
                wifiManager.enableNetwork(networkId, true);
                wait(WifiUtils.TIMEOUT[i]);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            context.unregisterReceiver(receiver);
            thread.quitSafely();
        }

        Log.d(TAG, "doConnect -> " + connected);
        return connected ? UpnpError.OK : UpnpError.WIFI;
    }

    /**
     * WifiConfiguration wants SSID and key in double quotes; WifiInfo.getSSID may already have them.
     */
    private static String quoted(String s) {
        return s.startsWith("\"") ? s : "\"" + s + "\"";
    }
}
