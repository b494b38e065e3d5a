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

    /** How long start and stop wait for the service's process to connect. */
    private static final long CONNECT_TIMEOUT_MS = 5000;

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
        notifyAll();
    }

    @Override
    protected synchronized void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected: " + name);
        mService = null;
    }

    /**
     * Waits for the service to connect (at most CONNECT_TIMEOUT_MS); fails with INVALID_OPERATION
     * when it does not, or when the call fails. Not to be called on the main thread, which
     * delivers the connection.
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
        long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
        for (long left = CONNECT_TIMEOUT_MS; mService == null && left > 0; left = deadline - System.currentTimeMillis()) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (mService == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "media server not connected");
        }
        return mService;
    }
}
