/*
 * Holds one network interface's IPv4 address and hardware address, plus its gateway's IP and
 * hardware address, and converts them to and from a single "ip::mac::gatewayIP::gatewayMac"
 * string. The string constructor and toString are inverses as long as no field contains "::". A
 * null field prints as "null" and parses back as that literal text.
 */
package miui.upnp.session.typedef;

import android.util.Log;

import miui.upnp.typedef.exception.InvalidValueException;

public class NetInterfaceInfo {

    private static final String TAG = "NetInterfaceInfo";

    private String ip;

    private String mac;

    private String gatewayAddress;

    private String gatewayHardwareAddress;

    public NetInterfaceInfo(String ip, String mac, String gatewayAddress, String gatewayHardwareAddress) {
        Log.d(TAG, "ip: " + ip);
        Log.d(TAG, "mac: " + mac);
        Log.d(TAG, "gatewayAddress: " + gatewayAddress);
        Log.d(TAG, "gatewayHardwareAddress: " + gatewayHardwareAddress);
        this.ip = ip;
        this.mac = mac;
        this.gatewayAddress = gatewayAddress;
        this.gatewayHardwareAddress = gatewayHardwareAddress;
    }

    public NetInterfaceInfo(String valueString) {
        if (valueString == null) {
            throw new NullPointerException();
        }
        valueString = valueString.trim();
        String[] values = valueString.split("::");
        if (values.length != 4) {
            throw new InvalidValueException("Can't parse string: " + valueString);
        }
        this.ip = values[0];
        this.mac = values[1];
        this.gatewayAddress = values[2];
        this.gatewayHardwareAddress = values[3];
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getGatewayAddress() {
        return gatewayAddress;
    }

    public void setGatewayAddress(String gatewayAddress) {
        this.gatewayAddress = gatewayAddress;
    }

    public String getGatewayHardwareAddress() {
        return gatewayHardwareAddress;
    }

    public void setGatewayHardwareAddress(String gatewayHardwareAddress) {
        this.gatewayHardwareAddress = gatewayHardwareAddress;
    }

    public String toString() {
        return String.format("%s::%s::%s::%s", ip, mac, gatewayAddress, gatewayHardwareAddress);
    }
}
