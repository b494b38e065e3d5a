/*
 * Contract for sending events, either for a whole Service or for a single EventInfo; both forms
 * can throw UpnpException.
 */
package miui.upnp.runtime;

import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.invocation.EventInfo;
import miui.upnp.typedef.exception.UpnpException;

public interface UpnpPublisher {
    void sendEvents(Service service) throws UpnpException;
    void sendEvents(EventInfo eventInfo) throws UpnpException;
}
