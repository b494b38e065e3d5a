package miui.upnp.manager.ctrlpoint;

import miui.upnp.typedef.device.Service;

/**
 * Base of a proxy for a service of a found device.
 */
public abstract class AbstractService {
    protected Service service;

    public AbstractService(Service service) {
        this.service = service;
    }
}
