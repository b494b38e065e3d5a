/*
 * Checked exception carrying an UpnpError; its message is the error's code and text, e.g. "501
 * action failed", followed by any detail after a colon.
 */
package miui.upnp.typedef.exception;

import miui.upnp.typedef.error.UpnpError;

/**
 * A failed UPnP call, carrying its UpnpError.
 */
public class UpnpException extends Exception {

    private final UpnpError error;

    public UpnpException(UpnpError error) {
        super(error.toString());
        this.error = error;
    }

    public UpnpException(UpnpError error, String message) {
        super(error + ": " + message);
        this.error = error;
    }

    public UpnpError getError() {
        return error;
    }
}
