/*
 * Callback contract that answers an incoming action, given its ActionInfo, with an UpnpError
 * result.
 */
package miui.upnp.runtime;

import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.error.UpnpError;

public interface UpnpActionHandler {
    UpnpError onAction(ActionInfo actionInfo);
}
