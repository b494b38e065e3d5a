/*
 * Wraps a discovered UPnP Device of type MiMediaRenderer version 0.5 and binds its MiAVTransport
 * and SessionManager services to typed wrappers. create returns null unless the type matches and
 * both services are present. As a Parcelable, only the Device is written. On reading, initialize
 * rebuilds the service wrappers, but its result is ignored, so an unparceled renderer can return
 * null from either getter.
 */
package com.xiaomi.miplay.source.ctrlpoint.typedef.renderer;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import miui.upnp.manager.ctrlpoint.AbstractDevice;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.urn.DeviceType;

public class MiMediaRenderer extends AbstractDevice {
	final public static DeviceType DEVICE_TYPE = 
		new DeviceType("MiMediaRenderer", "0.5");
	final public static String ID_MiAVTransport = 
			"urn:upnp-org:serviceId:MiAVTransport";
	final public static String ID_SessionManager = 
			"urn:upnp-org:serviceId:SessionManager";
	private static final String TAG = MiMediaRenderer.class.getSimpleName();
	private MiAVTransport _MiAVTransport;
	private SessionManager _SessionManager;
	public MiAVTransport getMiAVTransport() {
		return _MiAVTransport;
	}
	public SessionManager getSessionManager() {
		return _SessionManager;
	}
	@SuppressWarnings("rawtypes")
	final private static Class classLock = MiMediaRenderer.class;
	/**
	 * The instance is built before the type check, and a null device throws NullPointerException
	 * at getDeviceType; the whole check-and-initialize runs under the class lock.
	 */
	public static MiMediaRenderer create(Device device) {
		Log.d(TAG, "create");
		synchronized (classLock) {
			MiMediaRenderer thiz = new MiMediaRenderer(device);
			if (!MiMediaRenderer.DEVICE_TYPE.equals(device.getDeviceType())) {
				Log.d(
					TAG, 
					"deviceType invalid: " + 
					device.getDeviceType());
				thiz = null;
			} else if (!thiz.initialize()) {
				Log.d(TAG, "initialize failed");
				thiz = null;
			}
			return thiz;
		}
	}
	private MiMediaRenderer(Device device) {
		this.device = device;
	}
	/**
	 * Both wrappers are assigned together and only when both services are found; otherwise they
	 * keep their prior values, which are null on a new instance.
	 */
	private boolean initialize() {
		boolean ret = false;
		Service theMiAVTransport = 
			device.getService(MiMediaRenderer.ID_MiAVTransport);
		if (theMiAVTransport == null) {
			Log.d(TAG, "service not found: " + MiMediaRenderer.ID_MiAVTransport);
		} else {
			Service theSessionManager = 
				device.getService(MiMediaRenderer.ID_SessionManager);
			if (theSessionManager == null) {
				Log.d(TAG, "service not found: " + MiMediaRenderer.ID_SessionManager);
			} else {
				_MiAVTransport = new MiAVTransport(theMiAVTransport);
				_SessionManager = new SessionManager(theSessionManager);
				ret = true;
			}
		}
		return ret;
	}
	public static final Parcelable.Creator<MiMediaRenderer> CREATOR = 
		new Parcelable.Creator<MiMediaRenderer>() {
				@Override
				public MiMediaRenderer createFromParcel(Parcel source) {
					return new MiMediaRenderer(source);
				}
				@Override
				public MiMediaRenderer[] newArray(int size) {
					return new MiMediaRenderer[size];
				}
			};
	private MiMediaRenderer(Parcel in) {
		readFromParcel(in);
	}
	public void readFromParcel(Parcel in) {
		// Assigns the device field inherited from AbstractDevice, which initialize then queries
		// for services.
		device = (Device) in.readParcelable(Device.class.getClassLoader());
		initialize();
	}
	@Override
	public int describeContents() {
			return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Only the Device is written, because the service wrappers are rebuilt from it in
		// readFromParcel.
		out.writeParcelable(device, flags);
	}
}
