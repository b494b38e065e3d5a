package com.xiaomi.miplay.source.host;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.miplay.helper.Binding;
import com.xiaomi.miplay.source.mediaserver.MediaServerService;

import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

/**
 * The app's handle on MediaServerService, which runs in its own process: binds it and forwards
 * start and stop to it.
 */
public class MediaServer extends Binding {
    private static final String TAG = MediaServer.class.getSimpleName();

    private IMediaServerService mService;

    public MediaServer(Context context) {
        super(context);
    }

    public synchronized boolean bind() {
        return bind(getContext().getPackageName(), MediaServerService.class);
    }

    @Override
    protected synchronized void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected: " + name);
        mService = IMediaServerService.Stub.asInterface(service);
    }

    @Override
    protected synchronized void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected: " + name);
        mService = null;
    }

    /**
     * Fails with INVALID_OPERATION while the service is not connected or when the call fails.
     */
    public synchronized void start() throws UpnpException {
        try {
            getService().start();
        } catch (RemoteException e) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "start failed: " + e.getMessage());
        }
    }

    public synchronized void stop() throws UpnpException {
        try {
            getService().stop();
        } catch (RemoteException e) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "stop failed: " + e.getMessage());
        }
    }

    private IMediaServerService getService() throws UpnpException {
        if (mService == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "media server not connected");
        }
        return mService;
    }
}
