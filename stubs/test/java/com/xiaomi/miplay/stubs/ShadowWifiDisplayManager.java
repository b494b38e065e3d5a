// Stands in for the phone's display service behind DisplayManager's Wi-Fi display calls: the status
// is the one the test set (and broadcast, as the service does); the calls are recorded in order.
package com.xiaomi.miplay.stubs;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplayStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;
import java.util.List;

@Implements(DisplayManager.class)
public class ShadowWifiDisplayManager extends ShadowDisplayManager {

    public static WifiDisplayStatus sStatus = new WifiDisplayStatus();
    public static final List<String> sCalls = new ArrayList<>();

    /**
     * Makes status the current one and broadcasts it.
     */
    public static void setStatus(Context context, WifiDisplayStatus status) {
        sStatus = status;
        context.sendBroadcast(new Intent(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED)
                .putExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS, status));
    }

    @Implementation
    protected WifiDisplayStatus getWifiDisplayStatus() {
        return sStatus;
    }

    @Implementation
    protected void startWifiDisplayScan() {
        sCalls.add("startScan");
    }

    @Implementation
    protected void stopWifiDisplayScan() {
        sCalls.add("stopScan");
    }

    @Implementation
    protected void connectWifiDisplay(String address) {
        sCalls.add("connect " + address);
    }

    @Implementation
    protected void disconnectWifiDisplay() {
        sCalls.add("disconnect");
    }

    @Implementation
    protected void renameWifiDisplay(String address, String alias) {
        sCalls.add("rename " + address + " " + alias);
    }

    @Implementation
    protected void forgetWifiDisplay(String address) {
        sCalls.add("forget " + address);
    }
}
