/*
 * Android Service that raises the process priority on create, registers a local broadcast
 * receiver, and initializes the MediaServerServiceImpl singleton, which onBind hands to every
 * client. The receiver keeps two flags from status broadcasts. Projection on moves the service to
 * the foreground with a notification, and the service stops itself once both flags are false.
 * onDestroy releases the priority, destroys the impl and unregisters the receiver.
 */
package com.xiaomi.miplay.source.mediaserver;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.xiaomi.miplay.common.process.ProcessUtil;

import miui.upnp.typedef.exception.UpnpException;

/**
 * Start media server.
 */
public class MediaServerService extends Service {
    private static final String TAG = MediaServerService.class.getSimpleName();
    private static final String ACTION_MIPLAY_UI = "miui.intent.action.MIPLAY";

    /**
     * isStartProjection holds the last projection-status extra. isDeviceStarted begins true in
     * onCreate and turns false when a device-status broadcast says so, such as the one sent by
     * MediaServerServiceImpl.stop.
     */
    private boolean isStartProjection;
    private boolean isDeviceStarted;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: " + action);
            if (ServiceConstants.ACTION_PROJECTION_STATUS_CHANGE.equals(action)) {
                // A missing extra reads as false, so this intent then counts as projection off.
                isStartProjection = intent.getBooleanExtra(ServiceConstants.EXTRA_PROJECTION_STATUS, false);
                if (isStartProjection) {
                    // Tapping the notification starts an activity for ACTION_MIPLAY_UI.
                    // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces
                    // its extras.
                    Notification notification = new Notification.Builder(getApplicationContext())
                        .setContentTitle(getString(R.string.noti_projection_status_title))
                        .setContentText(getString(R.string.noti_projection_status_desc_on))
                        .setSmallIcon(R.mipmap.notification)
                        .setContentIntent(PendingIntent.getActivity(context, 0,
                            new Intent(ACTION_MIPLAY_UI), PendingIntent.FLAG_UPDATE_CURRENT))
                        .build();
                    // Set current service to foreground service.
                    startForeground(android.os.Process.myPid(), notification);
                    Log.d(TAG, "Set MediaServer Service to foreground service.");
                } else {
                    // Set current service to background service.
                    stopForeground(true);
                    Log.d(TAG, "Set MediaServer Service to background service.");
                    // Turning projection off stops the service only if the device is already
                    // stopped. Otherwise the service keeps running in the background until a
                    // device-stop broadcast arrives.
                    if (!isDeviceStarted) {
                        Log.d(TAG, "Stop MediaServer Service");
                        stopSelf();
                    }
                }
            }
            if (ServiceConstants.ACTION_DEVICE_STATUS_CHANGE.equals(action)) {
                isDeviceStarted = intent.getBooleanExtra(ServiceConstants.EXTRA_DEVICE_STATUS, false);
                // Stops only when both the device is stopped and projection is off. An active
                // projection keeps the service alive after the device stops, until it ends too.
                if (!isDeviceStarted && !isStartProjection) {
                    Log.d(TAG, "Stop MediaServer Service");
                    stopSelf();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        ProcessUtil.promoteApplicationLevel(ProcessUtil.Priority.HIGH);

        registerReceiver();
        // An UpnpException from initialize is only printed. onCreate still completes, and the impl
        // stays uninitialized because its flag is set only after MiMediaServerImpl.initialize
        // succeeds.
        try {
            MediaServerServiceImpl.getInstance().initialize(this);
        } catch (UpnpException e) {
            e.printStackTrace();
        }

        // Each new instance starts as device on and projection off, so it stays alive until a
        // device-status broadcast reports false.
        isDeviceStarted = true;
        isStartProjection = false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        ProcessUtil.releaseApplicationPromoteLevel();

        MediaServerServiceImpl.getInstance().destroy();
        unregisterReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Every bind returns the same process-wide object, so all clients share one
        // started/stopped state.
        return MediaServerServiceImpl.getInstance();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceConstants.ACTION_PROJECTION_STATUS_CHANGE);
        intentFilter.addAction(ServiceConstants.ACTION_DEVICE_STATUS_CHANGE);
        // The receiver is registered with LocalBroadcastManager, so it only gets broadcasts sent
        // through it in this process, such as notifyServiceStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }
}
