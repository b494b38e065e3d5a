/*
 * Wraps a discovered UPnP device as a control-point proxy with typed wrappers for its
 * MediaProjection and SessionManager services. create checks the device's type against
 * MiMediaServer version 0.5, then initialize looks up both services by ID and builds the wrappers
 * only when it finds both. When parcelled, only the underlying Device is written. The reading
 * constructor rebuilds the wrappers by running initialize again on that device.
 */
package com.xiaomi.miplay.source.ctrlpoint.typedef.server;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.SessionManager;

import miui.upnp.manager.ctrlpoint.AbstractDevice;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.urn.DeviceType;

/**
 * Media server device that is usable only when both the MediaProjection and SessionManager
 * services are present.
 */
public class MiMediaServer extends AbstractDevice {
    /**
     * create compares this with the device's reported type using equals.
     */
    final public static DeviceType DEVICE_TYPE =
        new DeviceType("MiMediaServer", "0.5");
    /**
     * Passed to Device.getService to find the MediaProjection service.
     */
    final public static String ID_MediaProjection =
            "urn:upnp-org:serviceId:MediaProjection";
    final public static String ID_SessionManager =
            "urn:upnp-org:serviceId:SessionManager";
    private static final String TAG = MiMediaServer.class.getSimpleName();
    /**
     * Stays null unless initialize found both services.
     */
    private MediaProjection _MediaProjection;
    private SessionManager _SessionManager;
    public MediaProjection getMediaProjection() {
        return _MediaProjection;
    }
    public SessionManager getSessionManager() {
        return _SessionManager;
    }
    @SuppressWarnings("rawtypes")
    final private static Class classLock = MiMediaServer.class;
    /**
     * Returns null when the device type differs or either required service is missing.
     */
    public static MiMediaServer create(Device device) {
        Log.d(TAG, "create");
        synchronized (classLock) {
            MiMediaServer thiz = new MiMediaServer(device);
            if (!MiMediaServer.DEVICE_TYPE.equals(device.getDeviceType())) {
                Log.d(TAG, "deviceType invalid: " + device.getDeviceType());
                thiz = null;
            } else if (!thiz.initialize()) {
                Log.d(TAG, "initialize failed");
                thiz = null;
            }
            return thiz;
        }
    }
    private MiMediaServer(Device device) {
        this.device = device;
    }
    /**
     * Both services are looked up before either wrapper is assigned, so a missing service leaves
     * both getters returning null.
     */
    private boolean initialize() {
        Service theMediaProjection = device.getService(MiMediaServer.ID_MediaProjection);
        Service theSessionManager = device.getService(MiMediaServer.ID_SessionManager);
        if (theMediaProjection == null || theSessionManager == null) {
            Log.d(TAG, "service not found");
            return false;
        }
        _MediaProjection = new MediaProjection(theMediaProjection);
        _SessionManager = new SessionManager(theSessionManager);
        return true;
    }
    public static final Parcelable.Creator<MiMediaServer> CREATOR =
        new Parcelable.Creator<MiMediaServer>() {
                @Override
                public MiMediaServer createFromParcel(Parcel source) {
                    return new MiMediaServer(source);
                }
                @Override
                public MiMediaServer[] newArray(int size) {
                    return new MiMediaServer[size];
                }
            };
    /**
     * The result of initialize is not checked here, so after unparcelling a device that lacks a
     * service both getters return null.
     */
    private MiMediaServer(Parcel in) {
        device = (Device) in.readParcelable(Device.class.getClassLoader());
        initialize();
    }
    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the device is written; the service wrappers are rebuilt from it when the parcel is
        // read.
        out.writeParcelable(device, flags);
    }
}
