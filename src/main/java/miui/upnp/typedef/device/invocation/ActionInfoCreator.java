package miui.upnp.typedef.device.invocation;

import miui.upnp.typedef.device.Action;
import miui.upnp.typedef.device.Service;

/**
 * Creates the ActionInfo of an action of a service.
 */
public class ActionInfoCreator {

    /**
     * Returns null when the service has no action of this name.
     */
    public static ActionInfo create(Service service, String actionName) {
        Action action = service.getAction(actionName);
        return action == null ? null : new ActionInfo(service, action);
    }
}
