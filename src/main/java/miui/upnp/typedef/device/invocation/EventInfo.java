package miui.upnp.typedef.device.invocation;

import java.util.List;

import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.property.Property;

/**
 * The evented state variables of a service that changed, with the values they had when the event
 * was created.
 */
public class EventInfo {

    private final Service service;
    private final List<Property> properties;

    EventInfo(Service service, List<Property> properties) {
        this.service = service;
        this.properties = properties;
    }

    public Service getService() {
        return service;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
