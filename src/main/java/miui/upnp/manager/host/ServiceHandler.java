package miui.upnp.manager.host;

import miui.upnp.runtime.UpnpActionHandler;
import miui.upnp.typedef.device.urn.ServiceType;

/**
 * A service hosted by a device: it answers the service's actions, and names its service id and
 * its description, control and event urls on the host.
 */
public abstract class ServiceHandler implements UpnpActionHandler {
    private static final String SERVICE_ID_PREFIX = "urn:upnp-org:serviceId:";

    /**
     * For example urn:upnp-org:serviceId:MediaProjection.
     */
    protected String toServiceId(ServiceType type) {
        return SERVICE_ID_PREFIX + type.getName();
    }

    protected String toScpdUrl(String deviceId, ServiceType type) {
        return toUrl(deviceId, type, "scpd.xml");
    }

    protected String toCtrlUrl(String deviceId, ServiceType type) {
        return toUrl(deviceId, type, "control");
    }

    protected String toEventUrl(String deviceId, ServiceType type) {
        return toUrl(deviceId, type, "event");
    }

    private static String toUrl(String deviceId, ServiceType type, String name) {
        return String.format("/%s/%s/%s", deviceId, type.getName(), name);
    }
}
