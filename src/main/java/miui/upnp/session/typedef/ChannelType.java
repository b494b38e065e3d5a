/*
 * Enumerates the transport channels a session capability can name, each bound to a lowercase wire
 * string. value maps such a string back to its constant and returns UNKNOWN when nothing matches.
 */
package miui.upnp.session.typedef;

public enum ChannelType {

    UNKNOWN("unknown"),
    LAN("lan"),
    WLAN("wlan"),
    P2P("p2p");

    private String string;

    private ChannelType(String value) {
        string = value;
    }

    public String toString() {
        return string;
    }

    public static ChannelType value(String valueString) {
        ChannelType[] values = ChannelType.values();
        for (ChannelType type : values) {
            if (type.toString().equals(valueString)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
