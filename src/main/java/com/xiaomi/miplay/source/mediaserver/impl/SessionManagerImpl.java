/*
 * Answers the host-side SessionManager actions and hands session creation and teardown to the
 * UpnpSessionManager singleton. One instance is shared through getInstance. initialize must run
 * first, because it stores the Context that onGetSessionCapabilities reads and also initializes
 * UpnpSessionManager. Every action turns a UpnpException into UPNP_ACTION_FAILED and logs it.
 * CreateSession passes this object as the session listener, so ended sessions come back to
 * onSessionDestroy.
 */
package com.xiaomi.miplay.source.mediaserver.impl;

import android.content.Context;
import android.util.Log;

import com.xiaomi.miplay.source.mediaserver.typedef.MiMediaServer;
import com.xiaomi.miplay.source.mediaserver.typedef.SessionManager;

import miui.upnp.session.UpnpSessionListener;
import miui.upnp.session.UpnpSessionManager;
import miui.upnp.session.typedef.ChannelType;
import miui.upnp.session.typedef.MediaFormat;
import miui.upnp.session.typedef.NetInterfaceInfosUtil;
import miui.upnp.session.typedef.ProtocolType;
import miui.upnp.session.typedef.ServiceInstanceIDs;
import miui.upnp.session.typedef.SessionCapabilities;
import miui.upnp.session.typedef.SessionCapability;
import miui.upnp.session.typedef.SessionInfo;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

/**
 * Serves the media server's SessionManager actions with UpnpSessionManager. The phone offers WFD
 * video and audio over LAN and P2P, and its one MediaProjection instance in every session.
 */
public class SessionManagerImpl implements SessionManager.Handler, UpnpSessionListener {
    private static final String TAG = SessionManagerImpl.class.getSimpleName();
    /**
     * Guards the lazy creation in getInstance.
     */
    private static final Object classLock = SessionManagerImpl.class;
    private static SessionManagerImpl instance = null;

    /**
     * The fourth argument of each capability is null. onGetSessionCapabilities sends the whole set
     * as its toString form.
     */
    private static final SessionCapabilities CAPABILITIES = new SessionCapabilities(
            new SessionCapability(ChannelType.LAN, ProtocolType.WFD, MediaFormat.VIDEO_ALL, null),
            new SessionCapability(ChannelType.LAN, ProtocolType.WFD, MediaFormat.AUDIO_ALL, null),
            new SessionCapability(ChannelType.P2P, ProtocolType.WFD, MediaFormat.VIDEO_ALL, null),
            new SessionCapability(ChannelType.P2P, ProtocolType.WFD, MediaFormat.AUDIO_ALL, null));

    private Context context;

    /**
     * Creation happens under classLock, so threads racing on the first call all get the same
     * instance.
     */
    public static SessionManagerImpl getInstance() {
        synchronized (classLock) {
            if (instance == null) {
                instance = new SessionManagerImpl();
            }
            return instance;
        }
    }

    private SessionManagerImpl() {
    }

    /**
     * Until this runs, context is null for onGetSessionCapabilities.
     */
    public void initialize(Context context) {
        this.context = context;
        UpnpSessionManager.getInstance().initialize(context);
    }

    @Override
    public UpnpError onGetSessionCapabilities(SessionManager.GetSessionCapabilities_Result results) {
        try {
            // The interface infos are fetched first, so if that fails the action returns
            // UPNP_ACTION_FAILED and no capabilities are set in the result.
            results.theNetInterfaceInfos = NetInterfaceInfosUtil.getNetworkInfos(context).toString();
        } catch (UpnpException e) {
            Log.d(TAG, "onGetSessionCapabilities failed: " + e.getMessage());
            return UpnpError.UPNP_ACTION_FAILED;
        }
        results.theCapabilities = CAPABILITIES.toString();
        return UpnpError.OK;
    }

    @Override
    public UpnpError onCreateSession(String theCapabilities, String theDirection, String thePeerSessionId,
                                     SessionManager.CreateSession_Result results) {
        // The peer's capabilities string, direction and peer session ID are parsed into a
        // SessionInfo. The direction must be a string that SessionInfo.Direction.value accepts.
        SessionInfo info = new SessionInfo();
        info.addCapabilities(new SessionCapabilities(theCapabilities));
        info.setDirection(SessionInfo.Direction.value(theDirection));
        info.setPeerSessionId(thePeerSessionId);
        try {
            // Passing this as the listener ties the new session's end to onSessionDestroy.
            UpnpSessionManager.getInstance().doCreateSession(info, this);
        } catch (UpnpException e) {
            Log.d(TAG, "onCreateSession failed: " + e.getMessage());
            return UpnpError.UPNP_ACTION_FAILED;
        }
        ServiceInstanceIDs ids = new ServiceInstanceIDs();
        // The only service instance ID offered is MediaProjection's single instance.
        ids.set(MiMediaServer.ID_MediaProjection, MediaProjectionImpl.SINGLE_SOURCE_INSTANCE_ID);
        // The session ID and address are read from info only after doCreateSession has returned
        // without an exception.
        results.theSessionId = info.getSessionId();
        results.theAddress = info.getAddress();
        results.theServiceInstanceIDs = ids.toString();
        return UpnpError.OK;
    }

    @Override
    public UpnpError onDestroySession(String theSessionId) {
        try {
            UpnpSessionManager.getInstance().doDestroySession(theSessionId);
        } catch (UpnpException e) {
            Log.d(TAG, "onDestroySession failed: " + e.getMessage());
            return UpnpError.UPNP_ACTION_FAILED;
        }
        return UpnpError.OK;
    }

    @Override
    public void onSessionDestroy(String sessionId) {
        Log.d(TAG, "session destroyed: " + sessionId);
    }
}
