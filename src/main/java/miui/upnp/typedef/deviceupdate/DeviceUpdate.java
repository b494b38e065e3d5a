package miui.upnp.typedef.deviceupdate;

import miui.upnp.typedef.device.Device;

/**
 * A device found again with a changed description.
 */
public class DeviceUpdate {

    private final Device device;

    public DeviceUpdate(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return device.getDeviceId() + " " + device.getFriendlyName() + " " + device.getAddress();
    }
}
