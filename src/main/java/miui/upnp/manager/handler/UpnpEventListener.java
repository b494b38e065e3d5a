package miui.upnp.manager.handler;

import java.util.List;

import miui.upnp.typedef.device.PropertyChanged;

/**
 * Receives the property changes of a subscribed service, by its service id, and the end of the
 * subscription.
 */
public interface UpnpEventListener {
    void onSubscriptionExpired(String serviceId);
    void onEvent(String serviceId, List<PropertyChanged> propertyChangedList);
}
