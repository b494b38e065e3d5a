/*
 * Runs a projection from a phone-side media server to a TV-side renderer as a chain of blocking
 * steps over asynchronous UPnP proxies. Every proxy call is wrapped in a Call latch, whose result
 * array is null on a failed, timed-out or interrupted call, and each step tests that null to stop.
 * doCreateSession stores one Session per device id in the sessions map. Start, stop and the
 * queries take their instance ids from that map through getInstanceId, falling back to the default
 * id. doDestroySession removes the entries, so those calls address the created sessions only
 * between the two.
 */
package com.xiaomi.miplay.source.ctrlpoint.projection;

import android.util.Log;

import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiAVTransport;
import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiMediaRenderer;
import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.SessionManager;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MediaProjection;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MiMediaServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import miui.upnp.session.typedef.NetInterfaceInfos;
import miui.upnp.session.typedef.ServiceInstanceIDs;
import miui.upnp.session.typedef.SessionCapabilities;
import miui.upnp.session.typedef.SessionCapabilityUtil;
import miui.upnp.session.typedef.SessionInfo;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

/**
 * Turns the asynchronous device proxies into the controller's blocking calls. Each device call
 * waits at most TIMEOUT_MS for its answer; a failed, refused or unanswered call makes the
 * operation return false at that step.
 */
class ProjectionControllerImpl {

    private static final String TAG = ProjectionControllerImpl.class.getSimpleName();

    /**
     * Ten seconds per device call, and the calling thread blocks for that long. doStartProjection
     * makes four calls in a row (Start, GetTransportURI, SetAVTransportURI, Play), so it can wait
     * up to about 40 s before giving up.
     */
    private static final long TIMEOUT_MS = 10000;

    /**
     * Instance id used on a device that has no session created here, e.g. one found already
     * playing.
     */
    private static final int DEFAULT_INSTANCE_ID = 0;

    /**
     * Sessions created by doCreateSession, by device id, until doDestroySession.
     */
    private final Map<String, Session> sessions = new HashMap<>();

    /**
     * Keeps what CreateSession answered. sessionId becomes the TV session's peer id and the
     * argument to DestroySession; instanceIDs maps service ids to the instance ids that every
     * later action on that device uses.
     */
    private static class Session {
        String sessionId;
        ServiceInstanceIDs instanceIDs;
    }

    /**
     * Waits for the one answer of an asynchronous call.
     */
    private static class Call {
        /**
         * Released once by either succeed or fail, so await returns as soon as the first answer
         * arrives.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Set only by succeed, and null is what callers read as failure. A succeed with no values
         * still stores an empty, non-null array; for example Start's success yields length 0,
         * which counts as success.
         */
        private Object[] results;

        void succeed(Object... values) {
            results = values;
            done.countDown();
        }

        /**
         * Leaves results untouched, so a waiter that was released here reads null.
         */
        void fail(UpnpError error) {
            Log.e(TAG, "call failed: " + error);
            done.countDown();
        }

        /**
         * The results, or null when the call failed or no answer came in time.
         */
        Object[] await() {
            // On timeout or interrupt it falls through to return whatever results holds, which is
            // null unless succeed has already run.
            try {
                if (!done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "call timed out");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "call interrupted");
            }
            return results;
        }
    }

    /**
     * Both sides' capabilities give the shared ones; the phone's session is created first
     * (input), then the TV's (output), which connects to the phone's. When the TV refuses, the
     * phone's session is destroyed again.
     */
    boolean doCreateSession(MiMediaServer server, MiMediaRenderer renderer) {
        // source holds [capabilities, interface infos], the order getSessionCapabilities fills.
        // The TV is asked only when the phone answered, so a null from either side leaves sink
        // null and stops here.
        Object[] source = getSessionCapabilities(server.getSessionManager());
        Object[] sink = source == null ? null : getSessionCapabilities(renderer.getSessionManager());
        if (sink == null) {
            return false;
        }
        // Arguments go as phone infos, phone capabilities, TV infos, TV capabilities, each cast
        // out of the [capabilities, infos] arrays.
        SessionCapabilities capabilities = SessionCapabilityUtil.create(
                (NetInterfaceInfos) source[1], (SessionCapabilities) source[0],
                (NetInterfaceInfos) sink[1], (SessionCapabilities) sink[0]);

        // An empty peer id: the phone's input session is made with no peer.
        Session serverSession = createSession(server.getSessionManager(), capabilities, SessionInfo.Direction.INPUT, "");
        if (serverSession == null) {
            return false;
        }
        // Stored before the TV is asked, so the rollback below can find this session through
        // destroySession.
        sessions.put(server.device.getDeviceId(), serverSession);
        // The TV's output session names the phone's session id as its peer.
        Session rendererSession = createSession(renderer.getSessionManager(), capabilities,
                SessionInfo.Direction.OUTPUT, serverSession.sessionId);
        if (rendererSession == null) {
            // Rolls back the phone's session and clears its map entry. The rollback's own result
            // is ignored, and the method returns false either way.
            destroySession(server.getSessionManager(), server.device.getDeviceId());
            return false;
        }
        sessions.put(renderer.device.getDeviceId(), rendererSession);
        return true;
    }

    /**
     * Starts the phone's projection, then has the TV play its URI for the media type.
     */
    boolean doStartProjection(MiMediaServer server, MiMediaRenderer renderer, MediaProjection.MediaType mediaType) {
        // For a device with no stored session these come out as DEFAULT_INSTANCE_ID, 0.
        Long serverId = getInstanceId(server.device.getDeviceId(), MiMediaServer.ID_MediaProjection);
        Long rendererId = getInstanceId(renderer.device.getDeviceId(), MiMediaRenderer.ID_MiAVTransport);
        MediaProjection projection = server.getMediaProjection();
        MiAVTransport transport = renderer.getMiAVTransport();
        // An UpnpException from any proxy in this block, including the one getTransportURI passes
        // on, ends in the catch below with false.
        try {
            final Call start = new Call();
            projection.Start(serverId, new MediaProjection.Start_CompletedHandler() {
                public void onSucceed() {
                    start.succeed();
                }

                public void onFailed(UpnpError error) {
                    start.fail(error);
                }
            });
            // Null means a refused, timed-out or interrupted Start; the TV is not contacted then.
            if (start.await() == null) {
                return false;
            }
            // The URI is asked for only after Start has succeeded, and it is what the TV is told
            // to play.
            String uri = getTransportURI(projection, serverId, mediaType);
            if (uri == null) {
                return false;
            }
            final Call setUri = new Call();
            // The metadata argument is sent as an empty string.
            transport.SetAVTransportURI(rendererId, uri, "", new MiAVTransport.SetAVTransportURI_CompletedHandler() {
                public void onSucceed() {
                    setUri.succeed();
                }

                public void onFailed(UpnpError error) {
                    setUri.fail(error);
                }
            });
            if (setUri.await() == null) {
                return false;
            }
            final Call play = new Call();
            transport.Play(rendererId, MiAVTransport.TransportPlaySpeed.V_1, new MiAVTransport.Play_CompletedHandler() {
                public void onSucceed() {
                    play.succeed();
                }

                public void onFailed(UpnpError error) {
                    play.fail(error);
                }
            });
            // True only when Play answered with success; the earlier steps have already returned
            // false on their failures.
            return play.await() != null;
        } catch (UpnpException e) {
            Log.e(TAG, "doStartProjection failed", e);
            return false;
        }
    }

    /**
     * Stops the TV, then the phone's projection. The phone is stopped even when the TV does not
     * answer.
     */
    boolean doStopProjection(MiMediaServer server, MiMediaRenderer renderer) {
        final Call stopRenderer = new Call();
        final Call stopServer = new Call();
        boolean ret;
        try {
            renderer.getMiAVTransport().Stop(
                    getInstanceId(renderer.device.getDeviceId(), MiMediaRenderer.ID_MiAVTransport),
                    new MiAVTransport.Stop_CompletedHandler() {
                        public void onSucceed() {
                            stopRenderer.succeed();
                        }

                        public void onFailed(UpnpError error) {
                            stopRenderer.fail(error);
                        }
                    });
            // ret records the TV's outcome, and a thrown exception also gives false. In both cases
            // the method goes on to stop the phone.
            ret = stopRenderer.await() != null;
        } catch (UpnpException e) {
            Log.e(TAG, "renderer Stop failed", e);
            ret = false;
        }
        try {
            server.getMediaProjection().Stop(
                    getInstanceId(server.device.getDeviceId(), MiMediaServer.ID_MediaProjection),
                    new MediaProjection.Stop_CompletedHandler() {
                        public void onSucceed() {
                            stopServer.succeed();
                        }

                        public void onFailed(UpnpError error) {
                            stopServer.fail(error);
                        }
                    });
        } catch (UpnpException e) {
            Log.e(TAG, "server Stop failed", e);
            // When the phone's Stop cannot even be sent, false is returned at once.
            return false;
        }
        // The phone's answer is awaited first and in every case, because it is the left operand of
        // &&. ret then adds the TV's outcome.
        return stopServer.await() != null && ret;
    }

    /**
     * Destroys the sessions doCreateSession made, the TV's first. A device without one has
     * nothing to destroy.
     */
    boolean doDestroySession(MiMediaServer server, MiMediaRenderer renderer) {
        // Computed first so that the phone's destroy still runs when the TV's fails. Both map
        // entries are gone afterwards whatever the devices answer.
        boolean ret = destroySession(renderer.getSessionManager(), renderer.device.getDeviceId());
        return destroySession(server.getSessionManager(), server.device.getDeviceId()) && ret;
    }

    /**
     * False only when no state came back. Any state other than V_STARTED or V_STOPPED, UNDEFINED
     * included, is reported as UNDEFINED.
     */
    boolean doGetServerState(MiMediaServer server, ProjectionController.GetState_Result result) {
        MediaProjection.State state = getServerState(server);
        if (state == null) {
            return false;
        }
        result.curState = state == MediaProjection.State.V_STARTED
                ? ProjectionController.ProjectionState.STARTED
                : state == MediaProjection.State.V_STOPPED
                        ? ProjectionController.ProjectionState.STOPPED
                        : ProjectionController.ProjectionState.UNDEFINED;
        return true;
    }

    /**
     * Only V_PLAYING counts as started and V_STOPPED as stopped; every other transport state
     * becomes UNDEFINED.
     */
    boolean doGetRendererState(MiMediaRenderer renderer, ProjectionController.GetState_Result result) {
        MiAVTransport.TransportState state = getRendererState(renderer);
        if (state == null) {
            return false;
        }
        result.curState = state == MiAVTransport.TransportState.V_PLAYING
                ? ProjectionController.ProjectionState.STARTED
                : state == MiAVTransport.TransportState.V_STOPPED
                        ? ProjectionController.ProjectionState.STOPPED
                        : ProjectionController.ProjectionState.UNDEFINED;
        return true;
    }

    /**
     * Matched when the phone's projection is started and the TV is playing the phone's video or
     * audio URI.
     */
    boolean doIsMatched(MiMediaServer server, MiMediaRenderer renderer, ProjectionController.IsMatched_Result result) {
        // Cleared first, so every early return reports not matched.
        result.isMatched = false;
        MediaProjection.State serverState = getServerState(server);
        if (serverState != MediaProjection.State.V_STARTED) {
            // The return value tells whether the query ran. A phone that is stopped gives true
            // with no match, while a missing state gives false.
            return serverState != null;
        }
        MiAVTransport.TransportState rendererState = getRendererState(renderer);
        if (rendererState != MiAVTransport.TransportState.V_PLAYING) {
            // The same rule applies on the TV side: a state other than playing is a valid no-match
            // answer, and null is a failure.
            return rendererState != null;
        }
        final Call mediaInfo = new Call();
        try {
            renderer.getMiAVTransport().GetMediaInfo(
                    getInstanceId(renderer.device.getDeviceId(), MiMediaRenderer.ID_MiAVTransport),
                    new MiAVTransport.GetMediaInfo_CompletedHandler() {
                        public void onSucceed(Long nrTracks, String mediaDuration, String currentURI,
                                              String currentURIMetaData, String nextURI, String nextURIMetaData,
                                              MiAVTransport.PlaybackStorageMedium playMedium,
                                              MiAVTransport.RecordStorageMedium recordMedium,
                                              MiAVTransport.RecordMediumWriteStatus writeStatus) {
                            // Only currentURI is kept, so info[0] is the URI the TV is playing and
                            // may be null.
                            mediaInfo.succeed(currentURI);
                        }

                        public void onFailed(UpnpError error) {
                            mediaInfo.fail(error);
                        }
                    });
        } catch (UpnpException e) {
            Log.e(TAG, "GetMediaInfo failed", e);
            return false;
        }
        Object[] info = mediaInfo.await();
        if (info == null) {
            return false;
        }
        Long serverId = getInstanceId(server.device.getDeviceId(), MiMediaServer.ID_MediaProjection);
        // Both media types are compared, and a failed lookup of either returns false even if the
        // other one already matched. Example: the TV plays the phone's audio URI, so the video
        // pass leaves isMatched false and the audio pass sets it true.
        for (MediaProjection.MediaType type : new MediaProjection.MediaType[] {
                MediaProjection.MediaType.V_VIDEO, MediaProjection.MediaType.V_AUDIO}) {
            String uri;
            try {
                uri = getTransportURI(server.getMediaProjection(), serverId, type);
            } catch (UpnpException e) {
                Log.e(TAG, "GetTransportURI failed", e);
                return false;
            }
            if (uri == null) {
                return false;
            }
            // Calling equals on the phone's non-null URI also copes with a null currentURI from
            // the TV.
            if (uri.equals(info[0])) {
                result.isMatched = true;
            }
        }
        return true;
    }

    private Long getInstanceId(String deviceId, String serviceId) {
        Session session = sessions.get(deviceId);
        // The stored id, or DEFAULT_INSTANCE_ID, is widened to long and boxed for the proxies'
        // Long parameters.
        return (long) (session != null ? session.instanceIDs.getInstanceId(serviceId) : DEFAULT_INSTANCE_ID);
    }

    /**
     * The capabilities and the interface infos, or null.
     */
    private Object[] getSessionCapabilities(SessionManager sessionManager) {
        // Index 0 holds the capabilities and index 1 the interface infos, matching the casts in
        // doCreateSession. An exception while sending also gives null.
        final Call call = new Call();
        try {
            sessionManager.GetSessionCapabilities(new SessionManager.GetSessionCapabilities_CompletedHandler() {
                public void onSucceed(SessionCapabilities capabilities, NetInterfaceInfos netInterfaceInfos) {
                    call.succeed(capabilities, netInterfaceInfos);
                }

                public void onFailed(UpnpError error) {
                    call.fail(error);
                }
            });
        } catch (UpnpException e) {
            Log.e(TAG, "GetSessionCapabilities failed", e);
            return null;
        }
        return call.await();
    }

    private Session createSession(SessionManager sessionManager, SessionCapabilities capabilities,
                                  SessionInfo.Direction direction, String peerSessionId) {
        final Call call = new Call();
        try {
            sessionManager.CreateSession(capabilities, direction, peerSessionId, new SessionManager.CreateSession_CompletedHandler() {
                public void onSucceed(String sessionId, String address, ServiceInstanceIDs serviceInstanceIDs) {
                    // The address the device returns is dropped. The session id goes to index 0
                    // and the instance ids to index 1, which the casts below read.
                    call.succeed(sessionId, serviceInstanceIDs);
                }

                public void onFailed(UpnpError error) {
                    call.fail(error);
                }
            });
        } catch (UpnpException e) {
            Log.e(TAG, "CreateSession failed", e);
            return null;
        }
        Object[] results = call.await();
        if (results == null) {
            return null;
        }
        Session session = new Session();
        session.sessionId = (String) results[0];
        session.instanceIDs = (ServiceInstanceIDs) results[1];
        return session;
    }

    private boolean destroySession(SessionManager sessionManager, String deviceId) {
        // The entry is removed before the device is asked, so it is gone even when DestroySession
        // fails. A missing entry counts as success.
        Session session = sessions.remove(deviceId);
        if (session == null) {
            return true;
        }
        final Call call = new Call();
        try {
            sessionManager.DestroySession(session.sessionId, new SessionManager.DestroySession_CompletedHandler() {
                public void onSucceed() {
                    call.succeed();
                }

                public void onFailed(UpnpError error) {
                    call.fail(error);
                }
            });
        } catch (UpnpException e) {
            Log.e(TAG, "DestroySession failed", e);
            return false;
        }
        return call.await() != null;
    }

    /**
     * Unlike the other helpers, it lets UpnpException reach its callers, which catch it. Null
     * covers a refused or unanswered call.
     */
    private String getTransportURI(MediaProjection projection, Long instanceId, MediaProjection.MediaType type)
            throws UpnpException {
        final Call call = new Call();
        projection.GetTransportURI(instanceId, type, new MediaProjection.GetTransportURI_CompletedHandler() {
            public void onSucceed(String currentURI) {
                call.succeed(currentURI);
            }

            public void onFailed(UpnpError error) {
                call.fail(error);
            }
        });
        Object[] results = call.await();
        return results == null ? null : (String) results[0];
    }

    /**
     * Null means the call could not be sent, was refused or timed out. Callers treat null as a
     * failed query, which is different from UNDEFINED.
     */
    private MediaProjection.State getServerState(MiMediaServer server) {
        final Call call = new Call();
        try {
            server.getMediaProjection().GetState(
                    getInstanceId(server.device.getDeviceId(), MiMediaServer.ID_MediaProjection),
                    new MediaProjection.GetState_CompletedHandler() {
                        public void onSucceed(MediaProjection.State currentState) {
                            call.succeed(currentState);
                        }

                        public void onFailed(UpnpError error) {
                            call.fail(error);
                        }
                    });
        } catch (UpnpException e) {
            Log.e(TAG, "GetState failed", e);
            return null;
        }
        Object[] results = call.await();
        return results == null ? null : (MediaProjection.State) results[0];
    }

    /**
     * Keeps only the transport state from the answer. Null has the same meaning as in
     * getServerState.
     */
    private MiAVTransport.TransportState getRendererState(MiMediaRenderer renderer) {
        final Call call = new Call();
        try {
            renderer.getMiAVTransport().GetTransportInfo(
                    getInstanceId(renderer.device.getDeviceId(), MiMediaRenderer.ID_MiAVTransport),
                    new MiAVTransport.GetTransportInfo_CompletedHandler() {
                        public void onSucceed(MiAVTransport.TransportState currentTransportState,
                                              MiAVTransport.TransportStatus currentTransportStatus,
                                              MiAVTransport.TransportPlaySpeed currentSpeed) {
                            call.succeed(currentTransportState);
                        }

                        public void onFailed(UpnpError error) {
                            call.fail(error);
                        }
                    });
        } catch (UpnpException e) {
            Log.e(TAG, "GetTransportInfo failed", e);
            return null;
        }
        Object[] results = call.await();
        return results == null ? null : (MiAVTransport.TransportState) results[0];
    }
}
