/*
 * Process-wide singleton binder for IMediaServerService that forwards lifecycle calls to the
 * MiMediaServerImpl singleton behind two guard flags. The state-changing methods are synchronized
 * on the instance. initialize stores the Context that stop later uses to broadcast a
 * device-stopped status, which MediaServerService listens for. A repeated initialize, start, stop
 * or destroy is only logged.
 */
package com.xiaomi.miplay.source.mediaserver;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.xiaomi.miplay.source.host.IMediaServerService;
import com.xiaomi.miplay.source.mediaserver.impl.MiMediaServerImpl;

import miui.upnp.typedef.exception.UpnpException;

/**
 * Media Server Service logic impl.
 */
public class MediaServerServiceImpl extends IMediaServerService.Stub {
    private static final String TAG = MediaServerServiceImpl.class.getSimpleName();

    private static final Object classLock = MediaServerServiceImpl.class;
    private static MediaServerServiceImpl instance = null;

    /**
     * Set by initialize and kept after destroy. stop needs it to broadcast, so initialize must
     * have run before a started server is stopped.
     */
    private Context context;
    private boolean initialized;
    private boolean started;

    public static MediaServerServiceImpl getInstance() {
        synchronized (classLock) {
            if (instance == null) {
                instance = new MediaServerServiceImpl();
            }
            return instance;
        }
    }

    private MediaServerServiceImpl() {
    }

    public synchronized void initialize(Context c) throws UpnpException {
        if (initialized) {
            Log.w(TAG, "MediaServerService has initialized!");
        } else {
            this.context = c;
            MiMediaServerImpl.getInstance().initialize(context);
            initialized = true;
        }
    }

    public synchronized void destroy() {
        if (!initialized) {
            Log.w(TAG, "MediaServerService has destory!");
        } else {
            MiMediaServerImpl.getInstance().destroy();
            initialized = false;
            // Clearing started here means destroy neither calls MiMediaServerImpl.stop nor
            // broadcasts, and a start after re-initialization is not skipped.
            started = false;
        }
    }

    @Override
    public synchronized void start() throws RemoteException {
        if (started) {
            Log.w(TAG, "MediaServerService has started!");
        } else {
            MiMediaServerImpl.getInstance().start();
            started = true;
        }
    }

    @Override
    public synchronized void stop() throws RemoteException {
        if (!started) {
            Log.w(TAG, "MediaServerService has stop!");
        } else {
            MiMediaServerImpl.getInstance().stop();
            // The broadcast is sent only after MiMediaServerImpl.stop returns. If that call
            // throws, nothing is sent and started stays true.
            notifyServiceStop();
            started = false;
        }
    }

    private void notifyServiceStop() {
        Log.w(TAG, "notifyServiceStop");
        Intent intent = new Intent(ServiceConstants.ACTION_DEVICE_STATUS_CHANGE);
        intent.putExtra(ServiceConstants.EXTRA_DEVICE_STATUS, false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
