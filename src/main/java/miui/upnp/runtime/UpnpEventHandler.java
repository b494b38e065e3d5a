/*
 * Callback that receives property-change lists keyed by subscription id, and is told when that
 * subscription expires.
 */
package miui.upnp.runtime;

import java.util.List;

import miui.upnp.typedef.device.PropertyChanged;

public interface UpnpEventHandler {
    void onEvent(String subscriptionId, List<PropertyChanged> propertyChangedList);
    void onSubscriptionExpired(String subscriptionId);
}
