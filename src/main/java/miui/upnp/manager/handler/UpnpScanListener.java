package miui.upnp.manager.handler;

import miui.upnp.manager.ctrlpoint.AbstractDevice;
import miui.upnp.typedef.deviceupdate.DeviceUpdate;

/**
 * Receives the devices a scan finds, loses and sees again with a changed description.
 */
public interface UpnpScanListener {
    void onDeviceFound(AbstractDevice device);
    void onDeviceLost(AbstractDevice device);
    void onDeviceUpdate(DeviceUpdate deviceUpdate);
}
