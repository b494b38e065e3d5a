/*
 * Starts the UPnP stack when the app is created and shuts it down when it terminates, doing the
 * blocking work on AsyncTask background threads. onCreate stores the singleton, then OpenTask
 * opens UpnpManager in every process and, only in the main process, also brings up
 * MediaServerManager and ProjectionManager. On success the main thread marks the app initialized
 * and sends ACTION_UPNP_STARTED through LocalBroadcastManager. On termination in the main process,
 * CloseTask closes the same managers and always sends ACTION_UPNP_STOPPED.
 */
package com.xiaomi.miplay;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.xiaomi.miplay.projection.ProjectionManager;
import com.xiaomi.miplay.source.host.MediaServerManager;

import miui.external.ApplicationDelegate;
import miui.upnp.manager.UpnpManager;
import miui.upnp.typedef.exception.UpnpException;

public class UpnpApplication extends ApplicationDelegate {

    private static final String TAG = UpnpApplication.class.getSimpleName();

    private LocalBroadcastManager broadcastManager;
    /**
     * Set in onCreate, so get returns null before the application has been created.
     */
    private static UpnpApplication sInstance;
    /**
     * Becomes true only after OpenTask succeeds, on the main thread, and stays false when opening
     * throws UpnpException.
     */
    private boolean mIsInitialized;

    public static UpnpApplication get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;
        // Assigned before the task starts because the onPostExecute of both tasks uses it to
        // broadcast.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);

        new OpenTask().execute();
    }

    /**
     * The main process is the one whose name equals the package name; the own pid is searched in
     * the running process list, and if no entry matches the result is false.
     */
    private boolean isInMainProcess() {
        String currentProcName = getPackageName();
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return currentProcName.equals(processInfo.processName);
            }
        }
        return false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (isInMainProcess()) {
            new CloseTask().execute();
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    private class CloseTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.d(TAG, "close...");
            try {
                // UpnpManager is closed before the other managers, and a UpnpException here skips
                // them and reports failure.
                UpnpManager.getInstance().close();
                if (isInMainProcess()) {
                    MediaServerManager.getInstance().close();
                    ProjectionManager.getInstance().close();
                }
            } catch (UpnpException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);

            if (succeeded) {
                Log.e(TAG, "UpnpManager close OK");
            }
            else {
                Log.e(TAG, "UpnpManager close Failed: " + succeeded);
            }

            // Sent whether or not closing succeeded, so listeners always learn that the stack has
            // stopped.
            Intent intent = new Intent(AppConstants.ACTION_UPNP_STOPPED);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private class OpenTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.d(TAG, "open...");
            try {
                UpnpManager.getInstance().open(UpnpApplication.this);
                if (isInMainProcess()) {
                    // MediaServerManager must be initialized with the context before it is opened.
                    MediaServerManager.getInstance().initialize(UpnpApplication.this);
                    MediaServerManager.getInstance().open();
                    ProjectionManager.getInstance().open(UpnpApplication.this);
                }
            } catch (UpnpException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);

            if (succeeded) {
                Log.d(TAG, "UpnpManager open OK");
                mIsInitialized = true;

                Intent intent = new Intent(AppConstants.ACTION_UPNP_STARTED);
                broadcastManager.sendBroadcast(intent);

            }
            else {
                Log.e(TAG, "UpnpManager open Failed");
            }
        }
    }
}
