package com.xiaomi.miplay.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Binds one service of a package and hands its connection events to the subclass.
 */
public abstract class Binding {
    private static final String TAG = Binding.class.getSimpleName();

    private final Context mContext;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Binding.this.onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Binding.this.onServiceDisconnected(name);
        }
    };

    public Binding(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Binds the service cls of package pkg, creating it if needed. Returns true once bound; a
     * second call while bound does nothing.
     */
    public synchronized boolean bind(String pkg, Class<?> cls) {
        if (!mBound) {
            Intent intent = new Intent().setClassName(pkg, cls.getName());
            mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "bind " + cls.getSimpleName() + ": " + mBound);
        }
        return mBound;
    }

    public synchronized boolean isBound() {
        return mBound;
    }

    /**
     * Returns false when the service was not bound.
     */
    public synchronized boolean unbind() {
        if (!mBound) {
            return false;
        }
        mContext.unbindService(mConnection);
        mBound = false;
        return true;
    }

    protected abstract void onServiceConnected(ComponentName componentName, IBinder iBinder);

    protected abstract void onServiceDisconnected(ComponentName name);
}
