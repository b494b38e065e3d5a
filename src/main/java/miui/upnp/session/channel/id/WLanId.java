/*
 * Holds a WLAN channel identity (a bssid field, SSID, password, IP and a host or connector role)
 * and converts it to and from a '::'-separated string. create fills the fields directly, and
 * toString writes them in role, bssid, ssid, password, ip order. parse splits on '::' and maps the
 * segments back by position. A wrong segment count or an unrecognized role label makes parse throw
 * SESSION_CREATE.
 */
package miui.upnp.session.channel.id;

import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class WLanId {

    public enum Type {
        UNKNOWN("unknown"),
        HOST("WLANHost"),
        CONNECTOR("WLANConnector");

        private String string = "";

        Type(String string) {
            this.string = string;
        }

        @Override
        public String toString() {
            return string;
        }

        /**
         * Looks up by label text such as "WLANHost"; unmatched input, including null, returns
         * UNKNOWN.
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

    private String bssid;
    private String ssid;
    private String password;
    private String ip;

    public static WLanId create(Type type, String bssid, String ssid, String password, String ip) {
        WLanId id = new WLanId();
        id.bssid = bssid;
        id.ssid = ssid;
        id.password = password;
        id.ip = ip;
        id.type = type;
        return id;
    }

    public static WLanId parse(String stringId) throws UpnpException {
        String[] segments = stringId.split("::");
        if (segments.length != 5) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "id invalid: " + stringId);
        }
        WLanId id = new WLanId();
        id.type = Type.value(segments[0]);
        if (id.type == Type.UNKNOWN) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "id invalid: " + stringId);
        }
        id.bssid = segments[1];
        id.ssid = segments[2];
        id.password = segments[3];
        id.ip = segments[4];
        return id;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getIp() {
        return ip;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // Field order here must match the indexes parse reads.
        return String.format("%s::%s::%s::%s::%s", type, bssid, ssid, password, ip);
    }

    /**
     * Starts as UNKNOWN until create or parse assigns the role.
     */
    private Type type = Type.UNKNOWN;
}
