package miui.upnp.manager;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import miui.upnp.manager.ctrlpoint.AbstractDevice;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.urn.DeviceType;
import miui.upnp.typedef.deviceclass.DeviceClass;

/**
 * Maps device types to the AbstractDevice classes found devices are reported as. Each class
 * makes its instances with a static create(Device), which gives null for a device it refuses.
 */
public class UpnpClassProvider {
    private static final String TAG = UpnpClassProvider.class.getSimpleName();

    private final Map<DeviceType, Class<? extends AbstractDevice>> classes = new ConcurrentHashMap<>();

    /**
     * A second class for the same type replaces the first.
     */
    public void addDeviceClass(DeviceClass deviceClass) {
        classes.put(deviceClass.getDeviceType(), deviceClass.getClazz());
    }

    /**
     * The device as the class of its type, or null when its type has none or create refuses it.
     */
    public AbstractDevice create(Device device) {
        Class<? extends AbstractDevice> clazz = classes.get(device.getDeviceType());
        if (clazz == null) {
            return null;
        }
        try {
            return (AbstractDevice) clazz.getMethod("create", Device.class).invoke(null, device);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, clazz.getName() + ".create(Device) failed", e);
            return null;
        }
    }
}
