package miui.upnp.manager.handler;

import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.error.UpnpError;

/**
 * Reports an invocation: the ActionInfo holding its results, or the host's error.
 */
public interface UpnpInvokeCompletionHandler {
    void onSucceed(ActionInfo actionInfo);
    void onFailed(UpnpError error);
}
