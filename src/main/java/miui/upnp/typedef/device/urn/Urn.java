package miui.upnp.typedef.device.urn;

/**
 * A UPnP type in its text form urn:schemas-upnp-org:KIND:NAME:VERSION, e.g.
 * urn:schemas-upnp-org:device:MiMediaRenderer:0.5. Urns are equal when their texts are.
 */
public class Urn {

    private static final String PREFIX = "urn:schemas-upnp-org:";

    private final String kind;
    private final String name;
    private final String version;

    protected Urn(String kind, String name, String version) {
        this.kind = kind;
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    /**
     * The name and version in a text of this kind, or null when the text has another form.
     */
    protected static String[] parse(String text, String kind) {
        String head = PREFIX + kind + ":";
        if (text == null || !text.startsWith(head)) {
            return null;
        }
        String[] parts = text.substring(head.length()).split(":", -1);
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        return parts;
    }

    @Override
    public String toString() {
        return PREFIX + kind + ":" + name + ":" + version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Urn && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
