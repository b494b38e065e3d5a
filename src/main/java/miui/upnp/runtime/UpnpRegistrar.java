/*
 * Contract to register a Device together with the handler that answers its actions, and to
 * unregister it again.
 */
package miui.upnp.runtime;

import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.exception.UpnpException;

public interface UpnpRegistrar {
    void register(Device device, UpnpActionHandler actionHandler) throws UpnpException;
    void unregister(Device device) throws UpnpException;
}
