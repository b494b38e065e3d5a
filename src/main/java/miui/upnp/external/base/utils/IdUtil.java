package miui.upnp.external.base.utils;

/**
 * Builds device ids.
 */
public class IdUtil {

    private IdUtil() {

    }

    /**
     * Builds the id of a device that announced none from its access point's BSSID
     * ("aa:bb:cc:dd:ee:ff"): the last four bytes of the address, so the same BSSID always gives
     * the same id.
     */
    public static int generateDeviceId(String bssid) {
        String hex = bssid.replace(":", "");
        return (int) Long.parseLong(hex.substring(hex.length() - 8), 16);
    }
}
