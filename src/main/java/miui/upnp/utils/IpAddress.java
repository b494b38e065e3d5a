package miui.upnp.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpAddress {

    /**
     * Turns an IPv4 address held in an int, lowest byte first (as WifiInfo and DhcpInfo hold it),
     * into an InetAddress.
     */
    public static InetAddress intToInetAddress(int address) {
        byte[] bytes = {
                (byte) address,
                (byte) (address >> 8),
                (byte) (address >> 16),
                (byte) (address >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            // four bytes always make an address
            throw new AssertionError(e);
        }
    }
}
