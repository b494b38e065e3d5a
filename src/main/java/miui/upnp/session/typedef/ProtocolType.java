/*
 * Enumerates the streaming protocols a session capability can name, each bound to a lowercase wire
 * string. value finds the constant whose string equals the input exactly and otherwise returns
 * UNKNOWN.
 */
package miui.upnp.session.typedef;

public enum ProtocolType {

    UNKNOWN("unknown"),
    HTTP("http"),
    RTSP("rtsp"),
    WFD("wfd");

    private String string;

    private ProtocolType(String value) {
        string = value;
    }

    public String toString() {
        return string;
    }

    public static ProtocolType value(String valueString) {
        ProtocolType[] values = ProtocolType.values();
        for (ProtocolType type : values) {
            if (type.toString().equals(valueString)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
