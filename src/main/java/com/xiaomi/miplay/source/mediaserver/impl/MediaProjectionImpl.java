/*
 * Runs a Wi-Fi display listener on the device's Wi-Fi address and answers the four projection
 * actions for one fixed instance id. initialize must run first: it stores the context, creates the
 * callback Handler and marks the shared projection service STOPPED. onStart and onStop check the
 * id and call startServer or stopServer, which create or dispose the RemoteDisplay and publish the
 * new state through sendProjectionState. When a sink connects, its surface backs a mirroring
 * virtual display; a disconnect or error releases that display and publishes STOPPED.
 */
package com.xiaomi.miplay.source.mediaserver.impl;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.RemoteDisplay;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Surface;

import com.xiaomi.miplay.source.mediaserver.ServiceConstants;
import com.xiaomi.miplay.source.mediaserver.typedef.MediaProjection;

import miui.upnp.typedef.error.UpnpError;

/**
 * Process-wide singleton that the projection service calls back into for every action.
 */
public class MediaProjectionImpl implements MediaProjection.Handler {
    private static final String TAG = MediaProjectionImpl.class.getSimpleName();
    /**
     * Guards lazy creation in getInstance so that concurrent first calls all receive the same
     * instance.
     */
    private static final Object classLock = MediaProjectionImpl.class;
    private static MediaProjectionImpl instance = null;
    private static final int CONTROL_PORT = 8976;
    /**
     * The only accepted instance id; every action handler below rejects any other id with
     * UPNP_ACTION_FAILED.
     */
    public static final int SINGLE_SOURCE_INSTANCE_ID = 0;
    private Context context;
    private MediaProjection projection;
    private Handler handler;
    /**
     * Set by startServer and cleared by stopServer, so getUri can only build URIs while the
     * listener is running.
     */
    private String localAddr;
    private DisplayManager displayManager;
    /**
     * Exists only while a sink is connected; remoteDisplay exists while listening, whether or not
     * a sink has connected.
     */
    private VirtualDisplay localDisplay;
    private  RemoteDisplay remoteDisplay;

    public static MediaProjectionImpl getInstance() {
        synchronized (classLock) {
            if (instance == null) {
                instance = new MediaProjectionImpl();
            }
            return instance;
        }
    }

    private MediaProjectionImpl() {
    }

    public void initialize(Context context, MediaProjection projection) {
        this.context = context;
        // The Handler binds to the calling thread's Looper and RemoteDisplay delivers its listener
        // callbacks there, so initialize must run on a thread that has a Looper.
        this.handler = new Handler();
        this.displayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
        this.projection = projection;
        this.projection.setState(MediaProjection.State.V_STOPPED);
    }

    /**
     * The extra is true only for STARTED; STOPPED and UNDEFINED both send false. The local
     * broadcast stays inside this app's process.
     */
    private void notifyProjectionStatus(MediaProjection.State state) {
        Intent intent = new Intent(ServiceConstants.ACTION_PROJECTION_STATUS_CHANGE);
        intent.putExtra(ServiceConstants.EXTRA_PROJECTION_STATUS,
                (state == MediaProjection.State.V_STARTED));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The property is set before sendEvents so the service sees it as changed and emits an event;
     * the in-app broadcast follows.
     */
    private void sendProjectionState(MediaProjection.State theState){
        projection.setState(theState);
        projection.sendEvents();
        notifyProjectionStatus(theState);
    }

    /**
     * Nulling the field lets disconnect, error and stopServer each call this without releasing
     * twice.
     */
    private void releaseDisplay(){
        if(localDisplay != null){
            localDisplay.release();
            localDisplay = null;
        }
    }

    public UpnpError startServer() {
        Log.i(TAG, "start Server");
        localAddr = getLocalAddress();

        if (localAddr == null) {
            Log.d(TAG, "start server failed! can't get device address.");
            return UpnpError.UPNP_ACTION_FAILED;
        }

        String iface = localAddr + ":" + CONTROL_PORT;
        RemoteDisplay.Listener listener = new RemoteDisplay.Listener() {
            @Override
            public void onDisplayConnected(Surface surface, int width, int height, int flags, int session) {
                Log.i(TAG, "Connected RTSP connection with Wifi display: ");
                int densityDpi = context.getResources().getConfiguration().densityDpi;
                // The virtual display takes the width and height the sink reports and the phone's
                // current density; AUTO_MIRROR makes it mirror the default display onto the sink's
                // surface.
                localDisplay = displayManager.createVirtualDisplay("Projection Source", width, height, densityDpi, surface,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR);
                if (localDisplay != null) {
                    Log.i(TAG, "virtual display create success!");
                }
            }
            @Override
            public void onDisplayDisconnected() {
                releaseDisplay();
                sendProjectionState(MediaProjection.State.V_STOPPED);
                Log.i(TAG, "Closed RTSP connection with Wifi display: ");
            }

            @Override
            public void onDisplayError(int error) {
                releaseDisplay();
                sendProjectionState(MediaProjection.State.V_STOPPED);
                Log.i(TAG, "Lost RTSP connection with Wifi display due to error ");
            }
        };

        // Disposing any earlier listener keeps a repeated Start from leaving an older one bound to
        // the same interface.
        if (remoteDisplay != null) {
            remoteDisplay.dispose();
        }
        remoteDisplay = RemoteDisplay.listen(iface, listener, handler, context.getOpPackageName());

        // STARTED is published as soon as listening begins, before any sink connects; the connect
        // callback itself changes no state.
        sendProjectionState(MediaProjection.State.V_STARTED);

        return UpnpError.OK;
    }

    /**
     * Each step checks for null, so this works even if startServer never ran, and it always
     * returns OK.
     */
    public UpnpError stopServer() {
        Log.i(TAG, "stop Server");
        localAddr = null;
        if (remoteDisplay != null) {
            remoteDisplay.dispose();
            remoteDisplay = null;
        }
        releaseDisplay();
        sendProjectionState(MediaProjection.State.V_STOPPED);
        return UpnpError.OK;
    }

    public String getUri(MediaProjection.MediaType mediatype) {
        if (localAddr == null) {
            Log.d(TAG, "onGetTransportURI failed, local address is invalid!");
            return null;
        }
        String uri = String.format("wfd://%s:%d/", localAddr, CONTROL_PORT);
        switch (mediatype) {
            case V_AUDIO:
                uri += "audio;conn=tcp";
                break;
            case V_VIDEO:
                uri += "video;conn=udp";
                break;
            default:
                Log.e(TAG, "unknow media type: " + mediatype);
                return null;
        }
        return uri;
    }

    /**
     * Returns null when Wi-Fi is off, when no connection info is available, or when the address is
     * 0 because the device is not connected.
     */
    private String getLocalAddress() {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            //WIFI interface not open
            Log.d(TAG, "wifi not enable");
            return null;
        }
        WifiInfo wifiinfo = wm.getConnectionInfo();
        if (wifiinfo == null || wifiinfo.getIpAddress() == 0) {
            //get Wifi Info failed, or not connected
            Log.d(TAG, "get wifi info failed!");
            return null;
        }
        return intToString(wifiinfo.getIpAddress());
    }

    private static String intToString(final int ipAddr) {
        StringBuilder ipStringBuilder= new StringBuilder();
        ipStringBuilder.append(((ipAddr >> 0) & 0xff)).append('.')
                .append(((ipAddr >> 8) & 0xff)).append('.')
                .append(((ipAddr >> 16) & 0xff)).append('.')
                .append((ipAddr >> 24) & 0xff);
        return ipStringBuilder.toString();
    }

    @Override
    public UpnpError onGetState(final Long theInstanceID,
                                MediaProjection.GetState_Result result) {
        // The Long is unboxed and compared numerically, so only id 0 passes.
        if (theInstanceID != SINGLE_SOURCE_INSTANCE_ID) {
            Log.d(TAG, "onGetState failed, instance id (" + theInstanceID + ") is invalid!");
            return UpnpError.UPNP_ACTION_FAILED;
        }
        // Reports the State property as last written by initialize or sendProjectionState.
        result.theCurrentState = projection.getState();
        return UpnpError.OK;
    }

    @Override
    public UpnpError onGetTransportURI(final Long theInstanceID,
                                       final MediaProjection.MediaType theCurrentMediaType,
                                       final MediaProjection.GetTransportURI_Result result) {
        if (theInstanceID != SINGLE_SOURCE_INSTANCE_ID) {
            Log.d(TAG, "onGetTransportURI failed, instance id (" + theInstanceID + ") is invalid!");
            return UpnpError.UPNP_ACTION_FAILED;
        }

        // A null result covers two cases: the server is not running, or the media type is not
        // supported.
        String uri = getUri(theCurrentMediaType);
        if (uri == null) {
            Log.d(TAG, "onGetTransportURI get uri failed!");
            return UpnpError.UPNP_ACTION_FAILED;
        }
        result.theCurrentURI = uri;
        return UpnpError.OK;
    }

    @Override
    public UpnpError onStart(final Long theInstanceID) {
        if (theInstanceID != SINGLE_SOURCE_INSTANCE_ID) {
            Log.d(TAG, "onStart failed, instance id (" + theInstanceID + ") is invalid!");
            return UpnpError.UPNP_ACTION_FAILED;
        }

        return startServer();
    }

    @Override
    public UpnpError onStop(final Long theInstanceID) {
        if (theInstanceID != SINGLE_SOURCE_INSTANCE_ID) {
            Log.d(TAG, "onStop failed, instance id (" + theInstanceID + ") is invalid!");
            return UpnpError.UPNP_ACTION_FAILED;
        }
        return stopServer();
    }
}
