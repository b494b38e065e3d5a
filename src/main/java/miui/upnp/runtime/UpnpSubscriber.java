/*
 * Contract to subscribe to the events a SubscriptionInfo describes, delivering them to an
 * UpnpEventHandler, and to cancel that subscription.
 */
package miui.upnp.runtime;

import miui.upnp.typedef.device.invocation.SubscriptionInfo;
import miui.upnp.typedef.exception.UpnpException;

public interface UpnpSubscriber {
    void subscribe(SubscriptionInfo subscriptionInfo, UpnpEventHandler eventHandler) throws UpnpException;
    void unsubscribe(SubscriptionInfo subscriptionInfo) throws UpnpException;
}
