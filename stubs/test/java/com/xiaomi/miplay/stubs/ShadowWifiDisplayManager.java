// Stands in for the phone's display service behind DisplayManager's Wi-Fi display calls: it keeps
// the status (the displays a test put in range, the active one and its state), changes it on
// connect, disconnect, rename and forget as the service does, and broadcasts each new status.
// Scan requests are recorded in order.
package com.xiaomi.miplay.stubs;

import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;
import java.util.List;

@Implements(DisplayManager.class)
public class ShadowWifiDisplayManager extends ShadowDisplayManager {

    public static WifiDisplayStatus sStatus = new WifiDisplayStatus();
    public static final List<String> sScans = new ArrayList<>();

    /**
     * Makes status the current one and broadcasts it.
     */
    public static void setStatus(WifiDisplayStatus status) {
        sStatus = status;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED)
                .putExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS, status));
    }

    @Implementation
    protected WifiDisplayStatus getWifiDisplayStatus() {
        return sStatus;
    }

    @Implementation
    protected void startWifiDisplayScan() {
        sScans.add("startScan");
    }

    @Implementation
    protected void stopWifiDisplayScan() {
        sScans.add("stopScan");
    }

    /**
     * A display in range that can connect becomes the active one: connecting, then connected.
     */
    @Implementation
    protected void connectWifiDisplay(String address) {
        WifiDisplay display = find(address);
        if (display != null && display.isAvailable() && display.canConnect()) {
            setStatus(status(WifiDisplayStatus.DISPLAY_STATE_CONNECTING, display, sStatus.getDisplays()));
            setStatus(status(WifiDisplayStatus.DISPLAY_STATE_CONNECTED, display, sStatus.getDisplays()));
        }
    }

    @Implementation
    protected void disconnectWifiDisplay() {
        setStatus(status(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, null, sStatus.getDisplays()));
    }

    @Implementation
    protected void renameWifiDisplay(String address, String alias) {
        WifiDisplay d = find(address);
        if (d != null) {
            replace(d, new WifiDisplay(address, d.getDeviceName(), alias, d.isAvailable(), d.canConnect(), d.isRemembered()));
        }
    }

    /**
     * The display is no longer remembered; one out of range is no longer listed.
     */
    @Implementation
    protected void forgetWifiDisplay(String address) {
        WifiDisplay d = find(address);
        if (d != null) {
            replace(d, d.isAvailable()
                    ? new WifiDisplay(address, d.getDeviceName(), null, true, d.canConnect(), false) : null);
        }
    }

    private static WifiDisplay find(String address) {
        for (WifiDisplay display : sStatus.getDisplays()) {
            if (display.getDeviceAddress().equals(address)) {
                return display;
            }
        }
        return null;
    }

    /**
     * Puts changed (none when null) in the place of display, also as the active one.
     */
    private static void replace(WifiDisplay display, WifiDisplay changed) {
        List<WifiDisplay> displays = new ArrayList<>();
        for (WifiDisplay d : sStatus.getDisplays()) {
            if (d != display) {
                displays.add(d);
            } else if (changed != null) {
                displays.add(changed);
            }
        }
        WifiDisplay active = sStatus.getActiveDisplay();
        setStatus(status(sStatus.getActiveDisplayState(), display.equals(active) ? changed : active,
                displays.toArray(new WifiDisplay[0])));
    }

    private static WifiDisplayStatus status(int activeState, WifiDisplay active, WifiDisplay[] displays) {
        return new WifiDisplayStatus(sStatus.getFeatureState(), sStatus.getScanState(), activeState, active,
                displays, null);
    }
}
