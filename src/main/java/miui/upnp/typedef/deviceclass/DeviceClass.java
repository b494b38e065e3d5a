package miui.upnp.typedef.deviceclass;

import miui.upnp.manager.ctrlpoint.AbstractDevice;
import miui.upnp.typedef.device.urn.DeviceType;

/**
 * Maps a device type to the AbstractDevice class its found devices are reported as.
 */
public class DeviceClass {

    private final DeviceType deviceType;
    private final Class<? extends AbstractDevice> clazz;

    public DeviceClass(DeviceType deviceType, Class<? extends AbstractDevice> clazz) {
        this.deviceType = deviceType;
        this.clazz = clazz;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public Class<? extends AbstractDevice> getClazz() {
        return clazz;
    }
}
