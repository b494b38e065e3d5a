package miui.upnp.typedef.device.urn;

/**
 * A service type, urn:schemas-upnp-org:service:NAME:VERSION.
 */
public class ServiceType extends Urn {

    private static final String KIND = "service";

    public ServiceType(String name, String version) {
        super(KIND, name, version);
    }

    /**
     * The service type this text names, or null when it names none.
     */
    public static ServiceType parse(String text) {
        String[] parts = parse(text, KIND);
        return parts == null ? null : new ServiceType(parts[0], parts[1]);
    }
}
