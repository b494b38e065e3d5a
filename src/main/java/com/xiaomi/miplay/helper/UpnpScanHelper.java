/*
 * Relays UPnP scan callbacks from the control point to one caller-supplied listener on the main
 * thread. startScan registers this helper as both completion handler and scan listener. Completion
 * results are only logged, while device found, lost and update events are posted through a
 * main-looper Handler. The listener field is read when the event arrives and again when the posted
 * task runs. stopScan unregisters by passing this same instance.
 */
package com.xiaomi.miplay.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import miui.upnp.manager.UpnpManager;
import miui.upnp.manager.ctrlpoint.AbstractDevice;
import miui.upnp.manager.handler.UpnpCompletionHandler;
import miui.upnp.manager.handler.UpnpScanListener;
import miui.upnp.typedef.device.urn.Urn;
import miui.upnp.typedef.deviceupdate.DeviceUpdate;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class UpnpScanHelper implements UpnpCompletionHandler, UpnpScanListener {
    private static final String TAG = "UpnpScanHelper";
    /**
     * Created on the main looper in the constructor, so every listener callback runs on the main
     * thread whatever thread the control point reports from.
     */
    private Handler mHandler;

    private UpnpScanListener mScanListener;

    /**
     * Replaces any earlier listener. Setting null stops delivery of events already posted but not
     * yet run.
     */
    public void setUpnpScanListener(UpnpScanListener scanListener) {
        mScanListener = scanListener;
    }

    public UpnpScanHelper() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onSucceed() {
        Log.d(TAG, "onSucceed()");
    }

    @Override
    public void onFailed(UpnpError upnpError) {
        Log.w(TAG, "onFailed: " + upnpError.getMessage());
    }

    @Override
    public void onDeviceFound(final AbstractDevice device) {
        Log.d(TAG, "onDeviceFound() called with: device = [" + device + "]");
        // Events that arrive while no listener is set, or that run after it was removed, are
        // dropped, not queued for a later listener.
        if (mScanListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanListener != null) {
                        mScanListener.onDeviceFound(device);
                    }
                }
            });
        }
    }

    @Override
    public void onDeviceLost(final AbstractDevice device) {
        Log.d(TAG, "onDeviceLost() called with: device = [" + device + "]");
        if (mScanListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanListener != null) {
                        mScanListener.onDeviceLost(device);
                    }
                }
            });
        }
    }


    @Override
    public void onDeviceUpdate(final DeviceUpdate deviceUpdate) {
        Log.d(TAG, "onDeviceUpdate() called with: deviceUpdate = [" + deviceUpdate + "]");
        if (mScanListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanListener != null) {
                        mScanListener.onDeviceUpdate(deviceUpdate);
                    }
                }
            });
        }
    }

    /**
     * Passes this helper as both completion handler and scan listener. Returns false only when the
     * control point throws UpnpException, and results later reported to onSucceed or onFailed are
     * only logged and never change this value.
     */
    public boolean startScan(List<Urn> deviceTypeList) {
        try {
            UpnpManager.getInstance().getControlPoint().startScan(deviceTypeList, this, this);
            return true;
        } catch (UpnpException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The scan is identified by this helper instance, so it must be the one passed to startScan.
     * Returns false only when the control point throws.
     */
    public boolean stopScan() {
        try {
            UpnpManager.getInstance().getControlPoint().stopScan(this);
            return true;
        } catch (UpnpException e) {
            e.printStackTrace();
            return false;
        }
    }
}
