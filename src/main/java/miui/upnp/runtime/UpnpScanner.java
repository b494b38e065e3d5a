/*
 * Contract to start and stop scanning for devices that match a list of type URNs; the nested
 * Listener given to startScan is told about each device found or lost.
 */
package miui.upnp.runtime;

import java.util.List;

import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.urn.Urn;
import miui.upnp.typedef.exception.UpnpException;

public interface UpnpScanner {
    void startScan(List<Urn> deviceTypes, Listener listener) throws UpnpException;
    void stopScan() throws UpnpException;

    interface Listener {
        void onDeviceFound(Device device);
        void onDeviceLost(Device device);
    }
}
