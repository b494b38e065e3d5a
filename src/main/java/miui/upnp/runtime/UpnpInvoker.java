/*
 * Contract to invoke the action that an ActionInfo describes; failures surface as UpnpException.
 */
package miui.upnp.runtime;

import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.exception.UpnpException;

public interface UpnpInvoker {
    void invoke(ActionInfo actionInfo) throws UpnpException;
}
