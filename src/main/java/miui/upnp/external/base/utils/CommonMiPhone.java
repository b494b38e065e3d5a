package miui.upnp.external.base.utils;

import java.nio.charset.StandardCharsets;

/**
 * Helpers for putting this phone's name into an SSID.
 */
public class CommonMiPhone {

    /**
     * An SSID holds 32 bytes, and a custom SSID starts with 16 Base64 characters.
     */
    private static final int MAX_NAME_BYTES = 32 - 16;

    private CommonMiPhone() {

    }

    /**
     * Returns the longest head of the name whose UTF-8 form fits the bytes left in the SSID,
     * never splitting a character.
     */
    public static String getCutName(String name) {
        int bytes = 0;
        int end = 0;
        while (end < name.length()) {
            int next = name.offsetByCodePoints(end, 1);
            bytes += name.substring(end, next).getBytes(StandardCharsets.UTF_8).length;
            if (bytes > MAX_NAME_BYTES) {
                break;
            }
            end = next;
        }
        return name.substring(0, end);
    }
}
