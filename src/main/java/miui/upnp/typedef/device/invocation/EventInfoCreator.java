package miui.upnp.typedef.device.invocation;

import java.util.ArrayList;
import java.util.List;

import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.property.Property;

/**
 * Creates the EventInfo of a service's changes.
 */
public class EventInfoCreator {

    /**
     * Collects a copy of each evented state variable changed since the service's last
     * cleanPropertyState.
     */
    public static EventInfo create(Service service) {
        List<Property> changed = new ArrayList<>();
        for (Property property : service.getProperties()) {
            if (property.isChanged() && property.getDefinition().isSendEvents()) {
                changed.add(new Property(property.getDefinition(), property.getCurrentValue()));
            }
        }
        return new EventInfo(service, changed);
    }
}
