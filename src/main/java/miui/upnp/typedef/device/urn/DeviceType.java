package miui.upnp.typedef.device.urn;

/**
 * A device type, urn:schemas-upnp-org:device:NAME:VERSION.
 */
public class DeviceType extends Urn {

    private static final String KIND = "device";

    public DeviceType(String name, String version) {
        super(KIND, name, version);
    }

    /**
     * The device type this text names, or null when it names none.
     */
    public static DeviceType parse(String text) {
        String[] parts = parse(text, KIND);
        return parts == null ? null : new DeviceType(parts[0], parts[1]);
    }
}
