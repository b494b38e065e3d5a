/*
 * Holds a LAN channel identity (gateway MAC, gateway IP, own IP and a host or connector role) and
 * converts it to and from a '::'-separated string. create builds an instance directly, and
 * toString writes the four fields in a fixed order. parse reverses that, rejecting strings with
 * the wrong field count or an unrecognized role label.
 */
package miui.upnp.session.channel.id;

import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class LanId {

    public enum Type {
        UNKNOWN("unknown"),
        HOST("LANHost"),
        CONNECTOR("LANConnector");

        private String string = "";

        Type(String string) {
            this.string = string;
        }

        @Override
        public String toString() {
            return string;
        }

        /**
         * Matches on the label text, not the constant name; null or any unmatched label yields
         * UNKNOWN, which parse treats as invalid.
         */
        public static Type value(String v) {
            for (Type t : Type.values()) {
                if (t.toString().equals(v)) {
                    return t;
                }
            }
            return Type.UNKNOWN;
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private String gatewayMac;
    private String gatewayIp;
    private String ip;

    public static LanId create(Type type, String gatewayMac, String gatewayIp, String ip) {
        LanId id = new LanId();
        id.gatewayMac = gatewayMac;
        id.gatewayIp = gatewayIp;
        id.ip = ip;
        id.type = type;
        return id;
    }

    public static LanId parse(String stringId) throws UpnpException {
        // String.split drops trailing empty strings, so an id with an empty last field such as
        // "LANHost::m::g::" yields three segments and is rejected. A field containing '::' adds
        // segments and is rejected too.
        String[] segments = stringId.split("::");
        if (segments.length != 4) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "id invalid: " + stringId);
        }
        LanId id = new LanId();
        id.type = Type.value(segments[0]);
        // Both HOST and CONNECTOR labels pass; only UNKNOWN fails.
        if (id.type == Type.UNKNOWN) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "id invalid: " + stringId);
        }
        id.gatewayMac = segments[1];
        id.gatewayIp = segments[2];
        id.ip = segments[3];
        return id;
    }

    public String getGatewayMac() {
        return gatewayMac;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public String getIp() {
        return ip;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and parse would read that back as literal text.
        return String.format("%s::%s::%s::%s", type, gatewayMac, gatewayIp, ip);
    }

    /**
     * Starts as UNKNOWN; create and parse both assign it.
     */
    private Type type = Type.UNKNOWN;
}
