package miui.upnp.manager.handler;

import miui.upnp.typedef.error.UpnpError;

/**
 * Reports the outcome of a call that has no result.
 */
public interface UpnpCompletionHandler {
    void onSucceed();
    void onFailed(UpnpError error);
}
