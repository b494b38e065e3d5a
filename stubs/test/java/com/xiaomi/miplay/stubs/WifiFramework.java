// Stands in for the phone framework's Wi-Fi (WifiManager) joining a network: enabling a saved
// network connects to it at this machine's loopback address and broadcasts the new network state.
package com.xiaomi.miplay.stubs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;

/**
 * The framework's Wi-Fi: enabling a saved network joins it (at our loopback IP) and broadcasts
 * the new network state.
 */
@Implements(WifiManager.class)
public class WifiFramework extends ShadowWifiManager {
    private static final String LOOPBACK = "127.0.0.1";

    @Implementation
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean ret = super.enableNetwork(netId, attemptConnect);
        WifiConfiguration config = getWifiConfiguration(netId);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = Shadow.extract(info);
        shadowInfo.setBSSID(config.BSSID);
        shadowInfo.setSSID(config.SSID);
        shadowInfo.setNetworkId(netId);
        try {
            shadowInfo.setInetAddress(InetAddress.getByName(LOOPBACK));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        setConnectionInfo(info);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        return ret;
    }
}
