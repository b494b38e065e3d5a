/*
 * Holds a Wi-Fi P2P channel identity (group owner MAC, network name, passphrase, group owner IP
 * and a host or connector role) and converts it to and from a '::'-separated string. toString
 * emits five fields in the fixed order that parse reads back by index, so the two must change
 * together if a field is added or moved. parse rejects a wrong field count or an unrecognized role
 * label with SESSION_CREATE.
 */
package miui.upnp.session.channel.id;

import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class P2pId {

    public enum Type {
        UNKNOWN("unknown"),
        HOST("P2PHost"),
        CONNECTOR("P2PConnector");

        private String string = "";

        Type(String string) {
            this.string = string;
        }

        @Override
        public String toString() {
            return string;
        }

        /**
         * Compares against labels such as "P2PHost", not enum names; no match, including null,
         * gives UNKNOWN.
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

    private Type type = Type.UNKNOWN;
    private String macAddress;
    private String networkName;
    private String passphrase;
    private String goIp;

    public static P2pId create(Type type, String macAddress, String networkName, String passphrase, String goIp) {
        P2pId id = new P2pId();
        id.macAddress = macAddress;
        id.networkName = networkName;
        id.passphrase = passphrase;
        id.goIp = goIp;
        id.type = type;
        return id;
    }

    public static P2pId parse(String stringId) throws UpnpException {
        // Exactly five segments are required. An empty trailing field is dropped by split, and a
        // '::' inside the network name or passphrase adds a segment; either causes rejection.
        String[] segments = stringId.split("::");
        if (segments.length != 5) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "id invalid: " + stringId);
        }
        P2pId id = new P2pId();
        // The role label is checked before any other field is taken.
        id.type = Type.value(segments[0]);
        if (id.type == Type.UNKNOWN) {
            throw new UpnpException(UpnpError.SESSION_CREATE, "id invalid: " + stringId);
        }
        id.macAddress = segments[1];
        id.networkName = segments[2];
        id.passphrase = segments[3];
        id.goIp = segments[4];
        return id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getGoIp() {
        return goIp;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // The passphrase is carried inside the id string as the fourth field.
        return String.format("%s::%s::%s::%s::%s", type, macAddress, networkName, passphrase, goIp);
    }
}
