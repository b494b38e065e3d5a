/*
 * Process-wide singleton that binds to ProjectionManagerService in the caller's own package and
 * hands out the local service object. open creates and binds a ServiceBinder once, and
 * onServiceConnected later fills in the service reference. getService throws unless a binder
 * exists and reports bound, and it can still return null until that connection callback has run.
 * close unbinds and clears the binder so a later open binds again.
 */
package com.xiaomi.miplay.projection;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.xiaomi.miplay.helper.Binding;

import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

/**
 * The framework-like class for projection
 */
public class ProjectionManager {
    private static final String TAG = "ProjectionManager";

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static ProjectionManager sInstance;

    private ServiceBinder mServiceBinder;

    public static synchronized ProjectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProjectionManager();
        }
        return sInstance;
    }

    private ProjectionManager() {
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public ProjectionManagerService getService() {
        if (mServiceBinder == null || !mServiceBinder.isBound()) {
            throw new RuntimeException("ProjectionManager isn't open");
        }
        return mServiceBinder.getService();
    }

    /**
     * Binds unless already open. Later calls do nothing, even with another context, until close.
     */
    public void open(Context context) throws UpnpException {
        if (mServiceBinder == null) {
            mServiceBinder = new ServiceBinder(context);
            // On bind failure the binder is dropped, so the next open call tries again with a
            // fresh one.
            if (!mServiceBinder.bind()) {
                Log.w(TAG, "Projection service bind failed");
                mServiceBinder = null;
                throw new UpnpException(UpnpError.SERVICE_BIND_FAILED);
            }
        }
    }

    /**
     * If unbind fails, the exception is thrown before the binder is cleared. The old binder stays
     * set, so open will not rebind.
     */
    public void close() throws UpnpException {
        if (!mServiceBinder.unbind()) {
            Log.d(TAG, "Projection service unbind failed");
            throw new UpnpException(UpnpError.SERVICE_UNBIND_FAILED);
        }
        mServiceBinder = null;
    }

    private static class ServiceBinder extends Binding {

        private ProjectionManagerService mService;

        public ServiceBinder(Context context) {
            super(context);
        }

        public synchronized boolean bind() {
            // Binds to the service class inside the package of the context given to open.
            return bind(getContext().getPackageName(),
                    ProjectionManagerService.class);
        }

        @Override
        protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG,
                    "onServiceConnected() called with: componentName = [" + componentName + "], iBinder = [" + iBinder + "]");
            // The cast relies on the service returning its LocalBinder, which only works when the
            // service runs in this process.
            mService = ((ProjectionManagerService.LocalBinder) iBinder).getService();
        }

        @Override
        protected void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect, so the manager's getService returns null rather than a stale
            // service.
            mService = null;
        }

        public ProjectionManagerService getService() {
            return mService;
        }
    }
}
