/*
 * Lazily created singleton that keeps one MediaServer in a static field, which open binds and
 * close unbinds. initialize must run first, because open, close and getMediaServer all read that
 * field.
 */
package com.xiaomi.miplay.source.host;

import android.content.Context;
import android.util.Log;

import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class MediaServerManager {
	private static final String TAG = MediaServerManager.class.getSimpleName();

	private static final Object classLock = MediaServerManager.class;
	private static MediaServerManager instance = null;
	private static MediaServer server;

	public static MediaServerManager getInstance() {
		synchronized (classLock) {
			if (instance == null)
				instance = new MediaServerManager();
			return instance;
		}
	}

	private MediaServerManager() {
	}

	public void initialize(Context context) {
		server = new MediaServer(context);
	}

	@Override
	protected void finalize() throws Throwable {
		// Release server resource.
		close();

		super.finalize();
	}

	/**
	 * A false result from bind is logged and rethrown as an UpnpException with
	 * SERVICE_BIND_FAILED, so callers only learn of the failure through the exception.
	 */
	public void open() throws UpnpException {
		if (!server.bind()) {
			Log.w(TAG, "Media Server bind failed");
			throw new UpnpException(UpnpError.SERVICE_BIND_FAILED);
		}
	}

	public void close() throws UpnpException {
		if (!server.unbind()) {
			Log.d(TAG, "Media Server unbind failed");
			throw new UpnpException(UpnpError.SERVICE_UNBIND_FAILED);
		}
	}

	public static MediaServer getMediaServer() {
		synchronized (classLock) {
			return server;
		}
	}
}
