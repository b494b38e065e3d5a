package miui.upnp.typedef.device.invocation;

import miui.upnp.typedef.device.Service;

/**
 * A subscription to the events of a service; the subscription id is known once it succeeded.
 */
public class SubscriptionInfo {

    private final Service service;
    private String subscriptionId;

    public SubscriptionInfo(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
