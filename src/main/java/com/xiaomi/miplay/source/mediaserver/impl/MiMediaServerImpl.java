/*
 * Describes the UPnP device, creates the server, and wires the two singleton handlers into the
 * server's session manager and projection service. initialize must come before start or stop,
 * because both of them use server. start and stop are asynchronous: their outcome shows up only as
 * log lines from the completion handlers, and a thrown UpnpException is printed, not rethrown.
 * destroy only writes a log line.
 */
package com.xiaomi.miplay.source.mediaserver.impl;

import android.content.Context;
import android.util.Log;

import com.xiaomi.miplay.source.mediaserver.typedef.MiMediaServer;

import miui.upnp.manager.handler.UpnpCompletionHandler;
import miui.upnp.manager.host.DeviceConfig;
import miui.upnp.typedef.device.DiscoveryType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

/**
 * Process-wide singleton that owns the server and connects it to its handlers.
 */
public class MiMediaServerImpl {
    private static final String TAG = MiMediaServerImpl.class.getSimpleName();
    private static final Object classLock = MiMediaServerImpl.class;
    private static MiMediaServerImpl instance = null;

    private Context context;
    private MiMediaServer server;

    public static MiMediaServerImpl getInstance() {
        synchronized (classLock) {
            if (instance == null) {
                instance = new MiMediaServerImpl();
            }
            return instance;
        }
    }

    private MiMediaServerImpl() {
    }

    /**
     * If an UpnpException is thrown, it propagates to the caller and the handlers stay unattached.
     */
    public void initialize(Context context) throws UpnpException {
        this.context = context;

        DeviceConfig config = new DeviceConfig();
        config.addDiscoveryType(DiscoveryType.LOCAL);
        config.deviceName("Phone");
        config.modelNumber("1");
        config.modelName("Media Server");
        config.modelDescription("Mi Media Server");
        config.modelUrl("http://www.vendor.example/player");
        config.manufacturer("ExampleVendor");
        config.manufacturerUrl("http://www.vendor.example");

        server = new MiMediaServer(context, config);
        Log.e(TAG, "deviceId: " + server.getDeviceId());
        // Each handler is initialized before it is attached, so no action reaches a handler that
        // has no context.
        SessionManagerImpl.getInstance().initialize(context);
        // MediaProjectionImpl receives the server's own projection service, so the state it sets
        // becomes that service's property and event value.
        MediaProjectionImpl.getInstance().initialize(context, server.getMediaProjection());

        server.getSessionManager().setHandler(SessionManagerImpl.getInstance());
        // Until this call, the projection service answers every action with
        // UPNP_ACTION_NOT_IMPLEMENTED.
        server.getMediaProjection().setHandler(MediaProjectionImpl.getInstance());
    }

    public void start() {
        try {
            server.start(new UpnpCompletionHandler() {
                @Override
                public void onSucceed() {
                    Log.d(TAG, "start onSucceed");
                }

                @Override
                public void onFailed(UpnpError upnpError) {
                    Log.d(TAG, "start onFailed: " + upnpError);
                }
            });
        } catch (UpnpException e) {
            // A synchronous failure is printed here and not reported to the caller.
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            server.stop(new UpnpCompletionHandler() {
                @Override
                public void onSucceed() {
                    Log.d(TAG, "stop onSucceed");
                }

                @Override
                public void onFailed(UpnpError upnpError) {
                    Log.d(TAG, "stop onFailed: " + upnpError);
                }
            });
        } catch (UpnpException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        Log.d(TAG, "destory Succeed");
    }
}
