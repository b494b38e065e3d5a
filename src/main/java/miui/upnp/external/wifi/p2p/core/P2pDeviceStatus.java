package miui.upnp.external.wifi.p2p.core;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * Status of a P2P device as WifiP2pDevice reports it; UNDEFINED until one is known.
 */
public enum P2pDeviceStatus {
    UNDEFINED,
    CONNECTED,
    INVITED,
    FAILED,
    AVAILABLE,
    UNAVAILABLE;

    /**
     * Maps a WifiP2pDevice.status code; an unknown code gives UNDEFINED.
     */
    public static P2pDeviceStatus retrieveStatus(int status) {
        switch (status) {
            case WifiP2pDevice.CONNECTED:
                return CONNECTED;
            case WifiP2pDevice.INVITED:
                return INVITED;
            case WifiP2pDevice.FAILED:
                return FAILED;
            case WifiP2pDevice.AVAILABLE:
                return AVAILABLE;
            case WifiP2pDevice.UNAVAILABLE:
                return UNAVAILABLE;
            default:
                return UNDEFINED;
        }
    }
}
