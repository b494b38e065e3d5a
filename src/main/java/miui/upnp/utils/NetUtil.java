package miui.upnp.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class NetUtil {

    private static final String TAG = NetUtil.class.getSimpleName();
    private static final String ARP_CACHE = "/proc/net/arp";
    private static final String MAC_INCOMPLETE = "00:00:00:00:00:00";

    /**
     * The MAC address the kernel's ARP cache holds for this IPv4 address, or null when the cache
     * cannot be read or has no complete entry for it.
     */
    public static String getMacFromArpCache(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader(ARP_CACHE))) {
            // columns: IP address, HW type, Flags, HW address, Mask, Device
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 4 && fields[0].equals(ip) && !fields[3].equals(MAC_INCOMPLETE)) {
                    return fields[3];
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "arp cache not readable: " + e.getMessage());
        }
        return null;
    }
}
