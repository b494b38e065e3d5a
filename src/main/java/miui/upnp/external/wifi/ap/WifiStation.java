package miui.upnp.external.wifi.ap;

import miui.upnp.typedef.error.UpnpError;

/**
 * Joins a Wi-Fi network as a station.
 */
public interface WifiStation {
    /**
     * Blocks until connected to bssid or the wait ends; returns OK or why not.
     */
    UpnpError doConnect(String ssid, String bssid, String password);
}
