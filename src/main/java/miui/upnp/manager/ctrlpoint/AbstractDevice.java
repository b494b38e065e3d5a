package miui.upnp.manager.ctrlpoint;

import android.os.Parcelable;

import miui.upnp.typedef.device.Device;

/**
 * A found device as the class its type is mapped to. Two are equal when their devices have the
 * same id, so a device found twice is one.
 */
public abstract class AbstractDevice implements Parcelable {
    public Device device;

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractDevice && device.getDeviceId().equals(((AbstractDevice) o).device.getDeviceId());
    }

    @Override
    public int hashCode() {
        return device.getDeviceId().hashCode();
    }
}
