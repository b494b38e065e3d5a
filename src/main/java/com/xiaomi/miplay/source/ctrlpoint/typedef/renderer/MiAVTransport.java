/*
 * Wraps one remote UPnP transport service in typed, callback-based Java calls for a control point.
 * Each action method works the same way. It looks the action up by name on the wrapped service and
 * fills its input arguments in a fixed order. It then passes the action to the control point held
 * by the UpnpManager singleton. The outcome reaches the caller only through a per-action handler,
 * whose onSucceed receives the output arguments converted to Java types. subscribe and unsubscribe
 * manage event delivery and turn three evented properties into typed listener calls. Nested enums
 * translate between protocol strings and Java constants in both directions, using UNDEFINED for
 * anything they do not list.
 */
package com.xiaomi.miplay.source.ctrlpoint.typedef.renderer;

import android.util.Log;

import java.util.List;

import miui.upnp.manager.UpnpManager;
import miui.upnp.manager.ctrlpoint.AbstractService;
import miui.upnp.manager.handler.UpnpCompletionHandler;
import miui.upnp.manager.handler.UpnpEventListener;
import miui.upnp.manager.handler.UpnpInvokeCompletionHandler;
import miui.upnp.typedef.device.Argument;
import miui.upnp.typedef.device.PropertyChanged;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.device.invocation.ActionInfoCreator;
import miui.upnp.typedef.device.urn.ServiceType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.typedef.property.Property;
import miui.upnp.typedef.property.PropertyDefinition;

/**
 * Declares no instance fields of its own. Every method reads the Service handed to the constructor
 * through the inherited this.service, so one instance wraps exactly one service object. Problems
 * found before anything is sent (missing action, refused argument, wrong subscription state, null
 * handler or listener in subscribe) are thrown as UpnpException. Results and remote failures
 * arrive later through callbacks.
 */
public class MiAVTransport extends AbstractService {
    /**
     * Log tag used only by the debug lines written when a successful invocation lacks an expected
     * output argument.
     */
    private static final String TAG = "MiAVTransport";

    /**
     * Pairs the service type name with its version string as a ServiceType value.
     */
    private static final ServiceType SERVICE_TYPE = new ServiceType("MiAVTransport", "0.5");

    /**
     * Action names exactly as the remote service description must list them. Each action method
     * passes one of these to ActionInfoCreator.create. A null result there makes the method throw
     * INVALID_OPERATION with the message "action not found", so nothing is sent for an action the
     * wrapped service does not describe.
     */
    public static final String ACTION_GetDeviceCapabilities = "GetDeviceCapabilities";
    public static final String ACTION_GetTransportSettings = "GetTransportSettings";
    public static final String ACTION_Stop = "Stop";
    public static final String ACTION_GetDRMState = "GetDRMState";
    public static final String ACTION_GetTransportInfo = "GetTransportInfo";
    public static final String ACTION_Play = "Play";
    public static final String ACTION_GetCurrentTransportActions = "GetCurrentTransportActions";
    public static final String ACTION_AdjustSyncOffset = "AdjustSyncOffset";
    public static final String ACTION_GetPositionInfo = "GetPositionInfo";
    public static final String ACTION_SetAVTransportURI = "SetAVTransportURI";
    public static final String ACTION_Pause = "Pause";
    public static final String ACTION_Seek = "Seek";
    public static final String ACTION_SetPlayMode = "SetPlayMode";
    public static final String ACTION_SetSyncOffset = "SetSyncOffset";
    public static final String ACTION_SetStateVariables = "SetStateVariables";
    public static final String ACTION_GetStateVariables = "GetStateVariables";
    public static final String ACTION_Record = "Record";
    public static final String ACTION_GetSyncOffset = "GetSyncOffset";
    public static final String ACTION_GetMediaInfo = "GetMediaInfo";
    public static final String ACTION_SetNextAVTransportURI = "SetNextAVTransportURI";
    public static final String ACTION_GetPlaylistInfo = "GetPlaylistInfo";
    public static final String ACTION_SyncPause = "SyncPause";
    public static final String ACTION_SyncPlay = "SyncPlay";
    public static final String ACTION_GetMediaInfo_Ext = "GetMediaInfo_Ext";
    public static final String ACTION_SetStaticPlaylist = "SetStaticPlaylist";
    public static final String ACTION_SetStreamingPlaylist = "SetStreamingPlaylist";
    public static final String ACTION_Previous = "Previous";
    public static final String ACTION_SetRecordQualityMode = "SetRecordQualityMode";
    public static final String ACTION_Next = "Next";
    public static final String ACTION_SyncStop = "SyncStop";
    /**
     * Property names of the service's state variables. Only TransportState, DRMState and
     * LastChange are handled in subscribe.
     */
    public static final String PROPERTY_TransportState = "TransportState";
    public static final String PROPERTY_CurrentMediaCategory = "CurrentMediaCategory";
    public static final String PROPERTY_CurrentTrackDuration = "CurrentTrackDuration";
    public static final String PROPERTY_PlaybackStorageMedium = "PlaybackStorageMedium";
    public static final String PROPERTY_PossiblePlaybackStorageMedia = "PossiblePlaybackStorageMedia";
    public static final String PROPERTY_SyncOffset = "SyncOffset";
    public static final String PROPERTY_A_ARG_TYPE_ClockId = "A_ARG_TYPE_ClockId";
    public static final String PROPERTY_TransportStatus = "TransportStatus";
    public static final String PROPERTY_CurrentPlayMode = "CurrentPlayMode";
    public static final String PROPERTY_A_ARG_TYPE_StateVariableValuePairs = "A_ARG_TYPE_StateVariableValuePairs";
    public static final String PROPERTY_CurrentTrack = "CurrentTrack";
    public static final String PROPERTY_CurrentTrackURI = "CurrentTrackURI";
    public static final String PROPERTY_LastChange = "LastChange";
    public static final String PROPERTY_A_ARG_TYPE_PresentationTime = "A_ARG_TYPE_PresentationTime";
    public static final String PROPERTY_A_ARG_TYPE_ServiceID = "A_ARG_TYPE_ServiceID";
    public static final String PROPERTY_AVTransportURIMetaData = "AVTransportURIMetaData";
    public static final String PROPERTY_TransportPlaySpeed = "TransportPlaySpeed";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistDataLength = "A_ARG_TYPE_PlaylistDataLength";
    public static final String PROPERTY_CurrentRecordQualityMode = "CurrentRecordQualityMode";
    public static final String PROPERTY_NumberOfTracks = "NumberOfTracks";
    public static final String PROPERTY_A_ARG_TYPE_ServiceType = "A_ARG_TYPE_ServiceType";
    public static final String PROPERTY_DRMState = "DRMState";
    public static final String PROPERTY_AbsoluteTimePosition = "AbsoluteTimePosition";
    public static final String PROPERTY_RecordMediumWriteStatus = "RecordMediumWriteStatus";
    public static final String PROPERTY_PossibleRecordQualityModes = "PossibleRecordQualityModes";
    public static final String PROPERTY_RelativeTimePosition = "RelativeTimePosition";
    public static final String PROPERTY_CurrentTransportActions = "CurrentTransportActions";
    public static final String PROPERTY_A_ARG_TYPE_StateVariableList = "A_ARG_TYPE_StateVariableList";
    public static final String PROPERTY_AbsoluteCounterPosition = "AbsoluteCounterPosition";
    public static final String PROPERTY_CurrentMediaDuration = "CurrentMediaDuration";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistOffset = "A_ARG_TYPE_PlaylistOffset";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistTotalLength = "A_ARG_TYPE_PlaylistTotalLength";
    public static final String PROPERTY_PossibleRecordStorageMedia = "PossibleRecordStorageMedia";
    public static final String PROPERTY_A_ARG_TYPE_DeviceUDN = "A_ARG_TYPE_DeviceUDN";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistStartGroupID = "A_ARG_TYPE_PlaylistStartGroupID";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistInfo = "A_ARG_TYPE_PlaylistInfo";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistMIMEType = "A_ARG_TYPE_PlaylistMIMEType";
    public static final String PROPERTY_A_ARG_TYPE_SyncOffsetAdj = "A_ARG_TYPE_SyncOffsetAdj";
    public static final String PROPERTY_NextAVTransportURIMetaData = "NextAVTransportURIMetaData";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistStartObjID = "A_ARG_TYPE_PlaylistStartObjID";
    public static final String PROPERTY_A_ARG_TYPE_SeekMode = "A_ARG_TYPE_SeekMode";
    public static final String PROPERTY_RecordStorageMedium = "RecordStorageMedium";
    public static final String PROPERTY_A_ARG_TYPE_SeekTarget = "A_ARG_TYPE_SeekTarget";
    public static final String PROPERTY_RelativeCounterPosition = "RelativeCounterPosition";
    public static final String PROPERTY_AVTransportURI = "AVTransportURI";
    public static final String PROPERTY_CurrentTrackMetaData = "CurrentTrackMetaData";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistStep = "A_ARG_TYPE_PlaylistStep";
    public static final String PROPERTY_NextAVTransportURI = "NextAVTransportURI";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistType = "A_ARG_TYPE_PlaylistType";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistData = "A_ARG_TYPE_PlaylistData";
    public static final String PROPERTY_A_ARG_TYPE_PlaylistExtendedType = "A_ARG_TYPE_PlaylistExtendedType";
    public static final String PROPERTY_A_ARG_TYPE_InstanceID = "A_ARG_TYPE_InstanceID";


    /**
     * Argument names inside the actions. The _Action_ARG_ prefix only groups them by action; the
     * values repeat, so every instance argument is the same string "InstanceID". Input names go to
     * setArgumentValue with Direction.IN and output names to ActionInfo.getResult after success.
     * Both must match the argument names of the device's description, because the lookups are by
     * exact string.
     */
    public static final String _SyncPlay_ARG_InstanceID = "InstanceID";
    public static final String _GetPlaylistInfo_ARG_PlaylistType = "PlaylistType";
    public static final String _Next_ARG_InstanceID = "InstanceID";
    public static final String _GetPositionInfo_ARG_RelCount = "RelCount";
    public static final String _Record_ARG_InstanceID = "InstanceID";
    public static final String _Play_ARG_InstanceID = "InstanceID";
    public static final String _Seek_ARG_Target = "Target";
    public static final String _AdjustSyncOffset_ARG_Adjustment = "Adjustment";
    public static final String _SetStateVariables_ARG_AVTransportUDN = "AVTransportUDN";
    public static final String _Stop_ARG_InstanceID = "InstanceID";
    public static final String _GetSyncOffset_ARG_CurrentSyncOffset = "CurrentSyncOffset";
    public static final String _SyncStop_ARG_StopTime = "StopTime";
    public static final String _SetStreamingPlaylist_ARG_PlaylistMIMEType = "PlaylistMIMEType";
    public static final String _GetMediaInfo_ARG_RecordMedium = "RecordMedium";
    public static final String _SetStaticPlaylist_ARG_PlaylistOffset = "PlaylistOffset";
    public static final String _GetMediaInfo_ARG_WriteStatus = "WriteStatus";
    public static final String _GetPositionInfo_ARG_TrackURI = "TrackURI";
    public static final String _GetDeviceCapabilities_ARG_InstanceID = "InstanceID";
    public static final String _SyncPause_ARG_InstanceID = "InstanceID";
    public static final String _GetStateVariables_ARG_StateVariableList = "StateVariableList";
    public static final String _Previous_ARG_InstanceID = "InstanceID";
    public static final String _SetAVTransportURI_ARG_InstanceID = "InstanceID";
    public static final String _GetMediaInfo_Ext_ARG_NrTracks = "NrTracks";
    public static final String _SetStaticPlaylist_ARG_PlaylistMIMEType = "PlaylistMIMEType";
    public static final String _SetStreamingPlaylist_ARG_PlaylistStep = "PlaylistStep";
    public static final String _GetCurrentTransportActions_ARG_Actions = "Actions";
    public static final String _SetPlayMode_ARG_InstanceID = "InstanceID";
    public static final String _GetMediaInfo_ARG_NrTracks = "NrTracks";
    public static final String _AdjustSyncOffset_ARG_InstanceID = "InstanceID";
    public static final String _GetMediaInfo_ARG_MediaDuration = "MediaDuration";
    public static final String _SetStaticPlaylist_ARG_PlaylistExtendedType = "PlaylistExtendedType";
    public static final String _SyncPause_ARG_ReferenceClockId = "ReferenceClockId";
    public static final String _GetPositionInfo_ARG_AbsTime = "AbsTime";
    public static final String _SetRecordQualityMode_ARG_NewRecordQualityMode = "NewRecordQualityMode";
    public static final String _SetStateVariables_ARG_ServiceId = "ServiceId";
    public static final String _SyncPlay_ARG_ReferenceClockId = "ReferenceClockId";
    public static final String _SetStaticPlaylist_ARG_PlaylistTotalLength = "PlaylistTotalLength";
    public static final String _GetTransportSettings_ARG_PlayMode = "PlayMode";
    public static final String _SetStaticPlaylist_ARG_PlaylistDataLength = "PlaylistDataLength";
    public static final String _GetMediaInfo_Ext_ARG_CurrentURIMetaData = "CurrentURIMetaData";
    public static final String _GetTransportInfo_ARG_CurrentSpeed = "CurrentSpeed";
    public static final String _SetNextAVTransportURI_ARG_InstanceID = "InstanceID";
    public static final String _GetPositionInfo_ARG_AbsCount = "AbsCount";
    public static final String _Play_ARG_Speed = "Speed";
    /**
     * Name under which GetDRMState reads its single output. The lookup uses this exact spelling,
     * so the success handler is called only if the device reports its result under this name.
     */
    public static final String _GetDRMState_ARG_CurentDRMState = "CurentDRMState";
    public static final String _SetSyncOffset_ARG_NewSyncOffset = "NewSyncOffset";
    public static final String _GetMediaInfo_ARG_CurrentURIMetaData = "CurrentURIMetaData";
    public static final String _GetDeviceCapabilities_ARG_PlayMedia = "PlayMedia";
    public static final String _SetStaticPlaylist_ARG_PlaylistData = "PlaylistData";
    public static final String _SyncPlay_ARG_ReferencePositionUnits = "ReferencePositionUnits";
    public static final String _GetMediaInfo_ARG_NextURIMetaData = "NextURIMetaData";
    public static final String _GetPositionInfo_ARG_Track = "Track";
    public static final String _SetNextAVTransportURI_ARG_NextURIMetaData = "NextURIMetaData";
    public static final String _SetAVTransportURI_ARG_CurrentURI = "CurrentURI";
    public static final String _GetMediaInfo_Ext_ARG_PlayMedium = "PlayMedium";
    public static final String _GetTransportSettings_ARG_InstanceID = "InstanceID";
    public static final String _SetStaticPlaylist_ARG_PlaylistStartGroup = "PlaylistStartGroup";
    public static final String _SetRecordQualityMode_ARG_InstanceID = "InstanceID";
    public static final String _GetPositionInfo_ARG_TrackMetaData = "TrackMetaData";
    public static final String _GetDeviceCapabilities_ARG_RecMedia = "RecMedia";
    public static final String _SetStreamingPlaylist_ARG_PlaylistDataLength = "PlaylistDataLength";
    public static final String _Pause_ARG_InstanceID = "InstanceID";
    public static final String _GetMediaInfo_Ext_ARG_NextURIMetaData = "NextURIMetaData";
    public static final String _GetTransportInfo_ARG_InstanceID = "InstanceID";
    public static final String _GetMediaInfo_Ext_ARG_WriteStatus = "WriteStatus";
    public static final String _GetMediaInfo_ARG_NextURI = "NextURI";
    public static final String _GetDeviceCapabilities_ARG_RecQualityModes = "RecQualityModes";
    public static final String _SetStreamingPlaylist_ARG_PlaylistData = "PlaylistData";
    public static final String _SetNextAVTransportURI_ARG_NextURI = "NextURI";
    public static final String _GetTransportInfo_ARG_CurrentTransportStatus = "CurrentTransportStatus";
    public static final String _SetStaticPlaylist_ARG_PlaylistStartObj = "PlaylistStartObj";
    public static final String _GetStateVariables_ARG_StateVariableValuePairs = "StateVariableValuePairs";
    public static final String _SetStateVariables_ARG_StateVariableList = "StateVariableList";
    public static final String _GetTransportInfo_ARG_CurrentTransportState = "CurrentTransportState";
    public static final String _SetStateVariables_ARG_StateVariableValuePairs = "StateVariableValuePairs";
    public static final String _Seek_ARG_InstanceID = "InstanceID";
    public static final String _GetMediaInfo_ARG_PlayMedium = "PlayMedium";
    public static final String _SyncPlay_ARG_Speed = "Speed";
    public static final String _GetMediaInfo_ARG_CurrentURI = "CurrentURI";
    public static final String _SetPlayMode_ARG_NewPlayMode = "NewPlayMode";
    public static final String _GetMediaInfo_Ext_ARG_InstanceID = "InstanceID";
    public static final String _GetMediaInfo_Ext_ARG_CurrentType = "CurrentType";
    public static final String _GetPositionInfo_ARG_InstanceID = "InstanceID";
    public static final String _SetSyncOffset_ARG_InstanceID = "InstanceID";
    public static final String _SyncPlay_ARG_ReferencePresentationTime = "ReferencePresentationTime";
    public static final String _GetDRMState_ARG_InstanceID = "InstanceID";
    public static final String _SyncStop_ARG_InstanceID = "InstanceID";
    public static final String _SyncPause_ARG_PauseTime = "PauseTime";
    public static final String _SetStateVariables_ARG_InstanceID = "InstanceID";
    public static final String _SetStaticPlaylist_ARG_InstanceID = "InstanceID";
    public static final String _GetPositionInfo_ARG_TrackDuration = "TrackDuration";
    public static final String _SetStreamingPlaylist_ARG_PlaylistExtendedType = "PlaylistExtendedType";
    public static final String _GetMediaInfo_Ext_ARG_CurrentURI = "CurrentURI";
    public static final String _GetTransportSettings_ARG_RecQualityMode = "RecQualityMode";
    public static final String _GetMediaInfo_Ext_ARG_MediaDuration = "MediaDuration";
    public static final String _GetMediaInfo_Ext_ARG_NextURI = "NextURI";
    public static final String _GetMediaInfo_ARG_InstanceID = "InstanceID";
    public static final String _GetMediaInfo_Ext_ARG_RecordMedium = "RecordMedium";
    public static final String _Seek_ARG_Unit = "Unit";
    public static final String _GetCurrentTransportActions_ARG_InstanceID = "InstanceID";
    public static final String _GetPlaylistInfo_ARG_InstanceID = "InstanceID";
    public static final String _GetPlaylistInfo_ARG_PlaylistInfo = "PlaylistInfo";
    public static final String _GetPositionInfo_ARG_RelTime = "RelTime";
    public static final String _GetStateVariables_ARG_InstanceID = "InstanceID";
    public static final String _GetSyncOffset_ARG_InstanceID = "InstanceID";
    public static final String _SetAVTransportURI_ARG_CurrentURIMetaData = "CurrentURIMetaData";
    public static final String _SetStateVariables_ARG_ServiceType = "ServiceType";
    public static final String _SetStreamingPlaylist_ARG_InstanceID = "InstanceID";
    public static final String _SyncPlay_ARG_ReferencePosition = "ReferencePosition";
    public static final String _SyncStop_ARG_ReferenceClockId = "ReferenceClockId";

    /**
     * Passes the given Service to the superclass, from which every action and the two subscription
     * methods read it back as this.service; nothing else is set up here, so the wrapper is usable
     * as soon as it is constructed.
     */
    public MiAVTransport(Service service) {
        super(service);
    }


    /**
     * Callback pair for GetDRMState. onSucceed gets the state mapped through
     * DRMState.retrieveType, so a string outside the enum arrives as UNDEFINED rather than as a
     * failure. onFailed gets the UpnpError that the control point reported for the invocation.
     */
    public interface GetDRMState_CompletedHandler {
        void onSucceed(DRMState drmState);
        void onFailed(UpnpError error);
    }

    /**
     * Asks the device for the DRM state of one transport instance. The call itself throws only for
     * local problems: the action is not in the service, or setArgumentValue refuses InstanceID.
     * The answer or a remote failure comes later through handler, which must be non-null because
     * it is dereferenced inside the callbacks without a check.
     */
    public void GetDRMState(Long InstanceID, final GetDRMState_CompletedHandler handler) throws UpnpException {
        // The same null check opens every action method in this class, so a service description
        // that lacks the action fails synchronously instead of through the handler.
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetDRMState);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        // setArgumentValue signals refusal by returning false rather than by throwing. The wrapper
        // converts that into INVALID_ARGUMENT so that an action with an unset input is never
        // invoked.
        if (!action.setArgumentValue(_GetDRMState_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        // From this point on the method only registers callbacks. onSucceed and onFailed of the
        // anonymous adapter forward to the caller's handler, and this method itself returns
        // nothing.
        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pCurentDRMState = invocation.getResult(_GetDRMState_ARG_CurentDRMState);
                // If the device answers successfully but this output is absent, the name is logged
                // as "CurentDRMState not found". Neither onSucceed nor onFailed of the caller's
                // handler runs in that case.
                if (pCurentDRMState == null) {
                    Log.d(TAG, String.format("%s not found", _GetDRMState_ARG_CurentDRMState));
                } else {
                    // The raw value is turned into text with toString and matched exactly. "OK"
                    // gives V_OK, while "ok" or an unlisted state gives UNDEFINED. A null current
                    // value would throw NullPointerException at toString inside the callback.
                    DRMState theCurentDRMState =  DRMState.retrieveType(pCurentDRMState.getCurrentValue().toString());
                    handler.onSucceed(theCurentDRMState);
                }
            }

            // Remote or transport errors are passed on untouched, so the caller sees the same
            // UpnpError value the control point produced.
            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for SyncStop carries no data. onSucceed only reports that the invocation
     * succeeded.
     */
    public interface SyncStop_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Sends SyncStop for one instance. StopTime and ReferenceClockId are passed as strings without
     * any parsing or validation here, so their format is whatever the device accepts. The three
     * inputs are set in declaration order, and the first refused one aborts with INVALID_ARGUMENT.
     */
    public void SyncStop(Long InstanceID, String StopTime, String ReferenceClockId, final SyncStop_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SyncStop);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SyncStop_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        // Reached only after InstanceID was accepted. A refusal here throws before
        // ReferenceClockId is set and before anything is invoked.
        if (!action.setArgumentValue(_SyncStop_ARG_StopTime, StopTime, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SyncStop_ARG_ReferenceClockId, ReferenceClockId, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                // No output is read, so success is forwarded even if the response carries
                // arguments.
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives all ten outputs of GetMediaInfo_Ext in the order they are read. The media category
     * and the three storage and write-status fields arrive as enums, the track count as Long, and
     * durations, URIs and metadata as plain strings.
     */
    public interface GetMediaInfo_Ext_CompletedHandler {
        void onSucceed(CurrentMediaCategory currentType, Long nrTracks, String mediaDuration, String currentURI, String currentURIMetaData, String nextURI, String nextURIMetaData, PlaybackStorageMedium playMedium, RecordStorageMedium recordMedium, RecordMediumWriteStatus writeStatus);
        void onFailed(UpnpError error);
    }

    /**
     * Reads the media description of one instance, including its media category. InstanceID is the
     * only input. On success every one of the ten outputs must be present, and conversion starts
     * only after all have been found, so the handler never receives a partial result.
     */
    public void GetMediaInfo_Ext(Long InstanceID, final GetMediaInfo_Ext_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetMediaInfo_Ext);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetMediaInfo_Ext_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                // Outputs are looked up one after another in a nested if/else chain. The first
                // missing name is logged and the later ones are not looked up. For example, if
                // NrTracks is absent, only "NrTracks not found" is logged, even when later outputs
                // are missing too.
                Property pCurrentType = invocation.getResult(_GetMediaInfo_Ext_ARG_CurrentType);
                if (pCurrentType == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_Ext_ARG_CurrentType));
                } else {
                Property pNrTracks = invocation.getResult(_GetMediaInfo_Ext_ARG_NrTracks);
                if (pNrTracks == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_Ext_ARG_NrTracks));
                } else {
                Property pMediaDuration = invocation.getResult(_GetMediaInfo_Ext_ARG_MediaDuration);
                if (pMediaDuration == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_Ext_ARG_MediaDuration));
                } else {
                Property pCurrentURI = invocation.getResult(_GetMediaInfo_Ext_ARG_CurrentURI);
                if (pCurrentURI == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_Ext_ARG_CurrentURI));
                } else {
                Property pCurrentURIMetaData = invocation.getResult(_GetMediaInfo_Ext_ARG_CurrentURIMetaData);
                if (pCurrentURIMetaData == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_Ext_ARG_CurrentURIMetaData));
                } else {
                Property pNextURI = invocation.getResult(_GetMediaInfo_Ext_ARG_NextURI);
                if (pNextURI == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_Ext_ARG_NextURI));
                } else {
                Property pNextURIMetaData = invocation.getResult(_GetMediaInfo_Ext_ARG_NextURIMetaData);
                if (pNextURIMetaData == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_Ext_ARG_NextURIMetaData));
                } else {
                Property pPlayMedium = invocation.getResult(_GetMediaInfo_Ext_ARG_PlayMedium);
                if (pPlayMedium == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_Ext_ARG_PlayMedium));
                } else {
                Property pRecordMedium = invocation.getResult(_GetMediaInfo_Ext_ARG_RecordMedium);
                if (pRecordMedium == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_Ext_ARG_RecordMedium));
                } else {
                Property pWriteStatus = invocation.getResult(_GetMediaInfo_Ext_ARG_WriteStatus);
                if (pWriteStatus == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_Ext_ARG_WriteStatus));
                } else {
                    // Enum outputs go through toString and retrieveType, while the rest are cast
                    // directly. The casts assume the library holds NrTracks as Long and the other
                    // six plain values as String. Any other runtime type throws ClassCastException
                    // inside the callback, and no handler method is then called.
                    CurrentMediaCategory theCurrentType =  CurrentMediaCategory.retrieveType(pCurrentType.getCurrentValue().toString());
                    Long theNrTracks = (Long) pNrTracks.getCurrentValue();
                    String theMediaDuration = (String) pMediaDuration.getCurrentValue();
                    String theCurrentURI = (String) pCurrentURI.getCurrentValue();
                    String theCurrentURIMetaData = (String) pCurrentURIMetaData.getCurrentValue();
                    String theNextURI = (String) pNextURI.getCurrentValue();
                    String theNextURIMetaData = (String) pNextURIMetaData.getCurrentValue();
                    PlaybackStorageMedium thePlayMedium =  PlaybackStorageMedium.retrieveType(pPlayMedium.getCurrentValue().toString());
                    RecordStorageMedium theRecordMedium =  RecordStorageMedium.retrieveType(pRecordMedium.getCurrentValue().toString());
                    RecordMediumWriteStatus theWriteStatus =  RecordMediumWriteStatus.retrieveType(pWriteStatus.getCurrentValue().toString());
                    // The argument order here must stay in step with the interface signature
                    // above. Several parameters share the type String, so a reordering would
                    // compile but swap values silently.
                    handler.onSucceed(theCurrentType, theNrTracks, theMediaDuration, theCurrentURI, theCurrentURIMetaData, theNextURI, theNextURIMetaData, thePlayMedium, theRecordMedium, theWriteStatus);
                    }
                    }
                    }
                    }
                    }
                    }
                    }
                    }
                    }
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for Stop. It has the same shape as the other handlers for actions without outputs
     * in this class.
     */
    public interface Stop_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Stops the given instance. InstanceID is its only input, and success carries no data, so
     * confirming the resulting transport state needs GetTransportInfo or a TransportState event.
     */
    public void Stop(Long InstanceID, final Stop_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_Stop);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_Stop_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives the play mode and the record quality mode as enums. Both pass through retrieveType,
     * so a mode string outside the lists of CurrentPlayMode or CurrentRecordQualityMode arrives as
     * UNDEFINED.
     */
    public interface GetTransportSettings_CompletedHandler {
        void onSucceed(CurrentPlayMode playMode, CurrentRecordQualityMode recQualityMode);
        void onFailed(UpnpError error);
    }

    /**
     * Reads the play mode and the record quality mode of one instance. Both outputs are required:
     * if either is missing, the success path logs its name and calls nothing.
     */
    public void GetTransportSettings(Long InstanceID, final GetTransportSettings_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetTransportSettings);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetTransportSettings_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pPlayMode = invocation.getResult(_GetTransportSettings_ARG_PlayMode);
                if (pPlayMode == null) {
                    Log.d(TAG, String.format("%s not found", _GetTransportSettings_ARG_PlayMode));
                } else {
                Property pRecQualityMode = invocation.getResult(_GetTransportSettings_ARG_RecQualityMode);
                if (pRecQualityMode == null) {
                    Log.d(TAG, String.format("%s not found", _GetTransportSettings_ARG_RecQualityMode));
                } else {
                    // Play modes are compared case-sensitively with the enum's strings:
                    // "REPEAT_ALL" gives V_REPEAT_ALL, while "Repeat_All" gives UNDEFINED.
                    // CurrentRecordQualityMode lists only "NOT_IMPLEMENTED", so every other
                    // quality string becomes UNDEFINED.
                    CurrentPlayMode thePlayMode =  CurrentPlayMode.retrieveType(pPlayMode.getCurrentValue().toString());
                    CurrentRecordQualityMode theRecQualityMode =  CurrentRecordQualityMode.retrieveType(pRecQualityMode.getCurrentValue().toString());
                    handler.onSucceed(thePlayMode, theRecQualityMode);
                    }
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for SetSyncOffset. onSucceed carries no data.
     */
    public interface SetSyncOffset_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Sets the sync offset of one instance. NewSyncOffset is sent as given, as a string with no
     * parsing here, and GetSyncOffset returns the value as a string too.
     */
    public void SetSyncOffset(Long InstanceID, String NewSyncOffset, final SetSyncOffset_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SetSyncOffset);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SetSyncOffset_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetSyncOffset_ARG_NewSyncOffset, NewSyncOffset, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for SyncPause. It carries no data on success.
     */
    public interface SyncPause_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Has the same argument pattern as SyncStop: the instance id, a time string and a clock id
     * string, set in that order. Each refusal throws INVALID_ARGUMENT before the invocation.
     */
    public void SyncPause(Long InstanceID, String PauseTime, String ReferenceClockId, final SyncPause_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SyncPause);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SyncPause_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SyncPause_ARG_PauseTime, PauseTime, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SyncPause_ARG_ReferenceClockId, ReferenceClockId, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives the position outputs. The track number and the absolute count are Long, but the
     * relative count is Integer. Times, URI and metadata are strings exactly as the device sent
     * them.
     */
    public interface GetPositionInfo_CompletedHandler {
        void onSucceed(Long track, String trackDuration, String trackMetaData, String trackURI, String relTime, String absTime, Integer relCount, Long absCount);
        void onFailed(UpnpError error);
    }

    /**
     * Reads playback position details of one instance. InstanceID is the only input, and all eight
     * outputs must be present before the handler's onSucceed is called.
     */
    public void GetPositionInfo(Long InstanceID, final GetPositionInfo_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetPositionInfo);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetPositionInfo_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                // The chain stops at the first absent output and logs only that name. For example,
                // a response without Track logs "Track not found" and skips the other seven
                // lookups.
                Property pTrack = invocation.getResult(_GetPositionInfo_ARG_Track);
                if (pTrack == null) {
                    Log.d(TAG, String.format("%s not found", _GetPositionInfo_ARG_Track));
                } else {
                Property pTrackDuration = invocation.getResult(_GetPositionInfo_ARG_TrackDuration);
                if (pTrackDuration == null) {
                    Log.d(TAG, String.format("%s not found", _GetPositionInfo_ARG_TrackDuration));
                } else {
                Property pTrackMetaData = invocation.getResult(_GetPositionInfo_ARG_TrackMetaData);
                if (pTrackMetaData == null) {
                    Log.d(TAG, String.format("%s not found", _GetPositionInfo_ARG_TrackMetaData));
                } else {
                Property pTrackURI = invocation.getResult(_GetPositionInfo_ARG_TrackURI);
                if (pTrackURI == null) {
                    Log.d(TAG, String.format("%s not found", _GetPositionInfo_ARG_TrackURI));
                } else {
                Property pRelTime = invocation.getResult(_GetPositionInfo_ARG_RelTime);
                if (pRelTime == null) {
                    Log.d(TAG, String.format("%s not found", _GetPositionInfo_ARG_RelTime));
                } else {
                Property pAbsTime = invocation.getResult(_GetPositionInfo_ARG_AbsTime);
                if (pAbsTime == null) {
                    Log.d(TAG, String.format("%s not found", _GetPositionInfo_ARG_AbsTime));
                } else {
                Property pRelCount = invocation.getResult(_GetPositionInfo_ARG_RelCount);
                if (pRelCount == null) {
                    Log.d(TAG, String.format("%s not found", _GetPositionInfo_ARG_RelCount));
                } else {
                Property pAbsCount = invocation.getResult(_GetPositionInfo_ARG_AbsCount);
                if (pAbsCount == null) {
                    Log.d(TAG, String.format("%s not found", _GetPositionInfo_ARG_AbsCount));
                } else {
                    Long theTrack = (Long) pTrack.getCurrentValue();
                    String theTrackDuration = (String) pTrackDuration.getCurrentValue();
                    String theTrackMetaData = (String) pTrackMetaData.getCurrentValue();
                    String theTrackURI = (String) pTrackURI.getCurrentValue();
                    String theRelTime = (String) pRelTime.getCurrentValue();
                    String theAbsTime = (String) pAbsTime.getCurrentValue();
                    // RelCount is cast to Integer while AbsCount is cast to Long. A library value
                    // of another runtime type for either throws ClassCastException in the
                    // callback, and then neither handler method runs.
                    Integer theRelCount = (Integer) pRelCount.getCurrentValue();
                    Long theAbsCount = (Long) pAbsCount.getCurrentValue();
                    handler.onSucceed(theTrack, theTrackDuration, theTrackMetaData, theTrackURI, theRelTime, theAbsTime, theRelCount, theAbsCount);
                    }
                    }
                    }
                    }
                    }
                    }
                    }
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for SetNextAVTransportURI. It carries no data.
     */
    public interface SetNextAVTransportURI_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Sets the next URI and its metadata for one instance. Both strings are sent unchanged, and
     * the metadata is not built or checked here.
     */
    public void SetNextAVTransportURI(Long InstanceID, String NextURI, String NextURIMetaData, final SetNextAVTransportURI_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SetNextAVTransportURI);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SetNextAVTransportURI_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetNextAVTransportURI_ARG_NextURI, NextURI, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetNextAVTransportURI_ARG_NextURIMetaData, NextURIMetaData, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for SetPlayMode. It carries no data.
     */
    public interface SetPlayMode_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Sets the play mode of one instance. The enum is sent as its protocol string through
     * getValue, for example V_SHUFFLE becomes "SHUFFLE".
     */
    public void SetPlayMode(Long InstanceID, CurrentPlayMode NewPlayMode, final SetPlayMode_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SetPlayMode);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SetPlayMode_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        // UNDEFINED has no string, so getValue returns null and that null is what setArgumentValue
        // receives. A null NewPlayMode throws NullPointerException here, after the action was
        // created and InstanceID was already set.
        if (!action.setArgumentValue(_SetPlayMode_ARG_NewPlayMode, NewPlayMode.getValue(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives the playlist information as one string, exactly as the device returned it.
     */
    public interface GetPlaylistInfo_CompletedHandler {
        void onSucceed(String playlistInfo);
        void onFailed(UpnpError error);
    }

    /**
     * Reads playlist information of the requested PlaylistType for one instance. The answer is not
     * parsed here.
     */
    public void GetPlaylistInfo(Long InstanceID, A_ARG_TYPE_PlaylistType PlaylistType, final GetPlaylistInfo_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetPlaylistInfo);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetPlaylistInfo_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        // The type is sent as its string: V_StaticPlContents becomes "StaticPlContents", and
        // UNDEFINED becomes null.
        if (!action.setArgumentValue(_GetPlaylistInfo_ARG_PlaylistType, PlaylistType.getValue(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pPlaylistInfo = invocation.getResult(_GetPlaylistInfo_ARG_PlaylistInfo);
                if (pPlaylistInfo == null) {
                    Log.d(TAG, String.format("%s not found", _GetPlaylistInfo_ARG_PlaylistInfo));
                } else {
                    String thePlaylistInfo = (String) pPlaylistInfo.getCurrentValue();
                    handler.onSucceed(thePlaylistInfo);
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for Seek. It carries no data.
     */
    public interface Seek_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Seeks within the instance. Unit is converted with getValue, so V_REL_TIME becomes "REL_TIME"
     * and V_TAPE_INDEX becomes "TAPE-INDEX" with a hyphen. Target is passed through unchanged as a
     * string.
     */
    public void Seek(Long InstanceID, A_ARG_TYPE_SeekMode Unit, String Target, final Seek_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_Seek);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_Seek_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        // A null Unit throws NullPointerException here, after InstanceID has been set.
        if (!action.setArgumentValue(_Seek_ARG_Unit, Unit.getValue(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_Seek_ARG_Target, Target, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for Play. It carries no data.
     */
    public interface Play_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Starts playback of one instance at the given speed. TransportPlaySpeed lists no other
     * speeds, so Speed can send only "1" for V_1 or null for UNDEFINED.
     */
    public void Play(Long InstanceID, TransportPlaySpeed Speed, final Play_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_Play);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_Play_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_Play_ARG_Speed, Speed.getValue(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for SetStaticPlaylist. It carries no data.
     */
    public interface SetStaticPlaylist_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Sends a static playlist or one part of it in a single action. All nine inputs are set in
     * order and none is checked against another here. For example, PlaylistDataLength is passed as
     * given, without comparing it with the length of PlaylistData.
     */
    public void SetStaticPlaylist(Long InstanceID, String PlaylistData, Long PlaylistDataLength, Long PlaylistOffset, Long PlaylistTotalLength, String PlaylistMIMEType, String PlaylistExtendedType, String PlaylistStartObj, String PlaylistStartGroup, final SetStaticPlaylist_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SetStaticPlaylist);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SetStaticPlaylist_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStaticPlaylist_ARG_PlaylistData, PlaylistData, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStaticPlaylist_ARG_PlaylistDataLength, PlaylistDataLength, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStaticPlaylist_ARG_PlaylistOffset, PlaylistOffset, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStaticPlaylist_ARG_PlaylistTotalLength, PlaylistTotalLength, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStaticPlaylist_ARG_PlaylistMIMEType, PlaylistMIMEType, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStaticPlaylist_ARG_PlaylistExtendedType, PlaylistExtendedType, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStaticPlaylist_ARG_PlaylistStartObj, PlaylistStartObj, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStaticPlaylist_ARG_PlaylistStartGroup, PlaylistStartGroup, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        // Only the success or failure of the whole action is reported. Success carries no data.
        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives nine media values. The handler has the same order as GetMediaInfo_Ext's, without
     * the leading media category.
     */
    public interface GetMediaInfo_CompletedHandler {
        void onSucceed(Long nrTracks, String mediaDuration, String currentURI, String currentURIMetaData, String nextURI, String nextURIMetaData, PlaybackStorageMedium playMedium, RecordStorageMedium recordMedium, RecordMediumWriteStatus writeStatus);
        void onFailed(UpnpError error);
    }

    /**
     * Has the same flow as GetMediaInfo_Ext but without the CurrentType output. The chain of
     * required outputs therefore starts at NrTracks and ends at WriteStatus.
     */
    public void GetMediaInfo(Long InstanceID, final GetMediaInfo_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetMediaInfo);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetMediaInfo_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pNrTracks = invocation.getResult(_GetMediaInfo_ARG_NrTracks);
                if (pNrTracks == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_ARG_NrTracks));
                } else {
                Property pMediaDuration = invocation.getResult(_GetMediaInfo_ARG_MediaDuration);
                if (pMediaDuration == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_ARG_MediaDuration));
                } else {
                Property pCurrentURI = invocation.getResult(_GetMediaInfo_ARG_CurrentURI);
                if (pCurrentURI == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_ARG_CurrentURI));
                } else {
                Property pCurrentURIMetaData = invocation.getResult(_GetMediaInfo_ARG_CurrentURIMetaData);
                if (pCurrentURIMetaData == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_ARG_CurrentURIMetaData));
                } else {
                Property pNextURI = invocation.getResult(_GetMediaInfo_ARG_NextURI);
                if (pNextURI == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_ARG_NextURI));
                } else {
                Property pNextURIMetaData = invocation.getResult(_GetMediaInfo_ARG_NextURIMetaData);
                if (pNextURIMetaData == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_ARG_NextURIMetaData));
                } else {
                Property pPlayMedium = invocation.getResult(_GetMediaInfo_ARG_PlayMedium);
                if (pPlayMedium == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_ARG_PlayMedium));
                } else {
                Property pRecordMedium = invocation.getResult(_GetMediaInfo_ARG_RecordMedium);
                if (pRecordMedium == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_ARG_RecordMedium));
                } else {
                Property pWriteStatus = invocation.getResult(_GetMediaInfo_ARG_WriteStatus);
                if (pWriteStatus == null) {
                    Log.d(TAG, String.format("%s not found", _GetMediaInfo_ARG_WriteStatus));
                } else {
                    // Same casts as in GetMediaInfo_Ext. NrTracks must be held as Long and the six
                    // text values as String, or ClassCastException stops delivery.
                    Long theNrTracks = (Long) pNrTracks.getCurrentValue();
                    String theMediaDuration = (String) pMediaDuration.getCurrentValue();
                    String theCurrentURI = (String) pCurrentURI.getCurrentValue();
                    String theCurrentURIMetaData = (String) pCurrentURIMetaData.getCurrentValue();
                    String theNextURI = (String) pNextURI.getCurrentValue();
                    String theNextURIMetaData = (String) pNextURIMetaData.getCurrentValue();
                    PlaybackStorageMedium thePlayMedium =  PlaybackStorageMedium.retrieveType(pPlayMedium.getCurrentValue().toString());
                    RecordStorageMedium theRecordMedium =  RecordStorageMedium.retrieveType(pRecordMedium.getCurrentValue().toString());
                    RecordMediumWriteStatus theWriteStatus =  RecordMediumWriteStatus.retrieveType(pWriteStatus.getCurrentValue().toString());
                    handler.onSucceed(theNrTracks, theMediaDuration, theCurrentURI, theCurrentURIMetaData, theNextURI, theNextURIMetaData, thePlayMedium, theRecordMedium, theWriteStatus);
                    }
                    }
                    }
                    }
                    }
                    }
                    }
                    }
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for SetRecordQualityMode. It carries no data.
     */
    public interface SetRecordQualityMode_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Sets the record quality mode of one instance. CurrentRecordQualityMode has one named value,
     * so the only non-null string this can send is "NOT_IMPLEMENTED"; UNDEFINED sends null.
     */
    public void SetRecordQualityMode(Long InstanceID, CurrentRecordQualityMode NewRecordQualityMode, final SetRecordQualityMode_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SetRecordQualityMode);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SetRecordQualityMode_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetRecordQualityMode_ARG_NewRecordQualityMode, NewRecordQualityMode.getValue(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for Next. It carries no data.
     */
    public interface Next_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Moves the instance to the next track. InstanceID is the only input.
     */
    public void Next(Long InstanceID, final Next_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_Next);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_Next_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives the requested variables and their values as one string.
     */
    public interface GetStateVariables_CompletedHandler {
        void onSucceed(String stateVariableValuePairs);
        void onFailed(UpnpError error);
    }

    /**
     * Reads state variables of one instance. StateVariableList goes out as one string and the
     * answer comes back as one StateVariableValuePairs string. Neither is split or parsed here, so
     * callers handle the format.
     */
    public void GetStateVariables(Long InstanceID, String StateVariableList, final GetStateVariables_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetStateVariables);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetStateVariables_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_GetStateVariables_ARG_StateVariableList, StateVariableList, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pStateVariableValuePairs = invocation.getResult(_GetStateVariables_ARG_StateVariableValuePairs);
                if (pStateVariableValuePairs == null) {
                    Log.d(TAG, String.format("%s not found", _GetStateVariables_ARG_StateVariableValuePairs));
                } else {
                    String theStateVariableValuePairs = (String) pStateVariableValuePairs.getCurrentValue();
                    handler.onSucceed(theStateVariableValuePairs);
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives the current sync offset as the raw string the device returned.
     */
    public interface GetSyncOffset_CompletedHandler {
        void onSucceed(String currentSyncOffset);
        void onFailed(UpnpError error);
    }

    /**
     * Reads the sync offset of one instance. The output is cast to String, so a value held as
     * another type throws ClassCastException in the callback.
     */
    public void GetSyncOffset(Long InstanceID, final GetSyncOffset_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetSyncOffset);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetSyncOffset_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pCurrentSyncOffset = invocation.getResult(_GetSyncOffset_ARG_CurrentSyncOffset);
                if (pCurrentSyncOffset == null) {
                    Log.d(TAG, String.format("%s not found", _GetSyncOffset_ARG_CurrentSyncOffset));
                } else {
                    String theCurrentSyncOffset = (String) pCurrentSyncOffset.getCurrentValue();
                    handler.onSucceed(theCurrentSyncOffset);
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for SyncPlay. It carries no data.
     */
    public interface SyncPlay_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Takes the most inputs of the synchronised actions. Speed and ReferencePositionUnits become
     * strings through getValue. ReferencePosition, ReferencePresentationTime and ReferenceClockId
     * pass through unchanged.
     */
    public void SyncPlay(Long InstanceID, TransportPlaySpeed Speed, A_ARG_TYPE_SeekMode ReferencePositionUnits, String ReferencePosition, String ReferencePresentationTime, String ReferenceClockId, final SyncPlay_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SyncPlay);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SyncPlay_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SyncPlay_ARG_Speed, Speed.getValue(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SyncPlay_ARG_ReferencePositionUnits, ReferencePositionUnits.getValue(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        // Each input is checked as it is set. A refused ReferencePosition therefore throws after
        // the first three values were already placed on the action, which is then abandoned
        // without being invoked.
        if (!action.setArgumentValue(_SyncPlay_ARG_ReferencePosition, ReferencePosition, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SyncPlay_ARG_ReferencePresentationTime, ReferencePresentationTime, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SyncPlay_ARG_ReferenceClockId, ReferenceClockId, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for Record. It carries no data.
     */
    public interface Record_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Starts recording on the instance. InstanceID is the only input, and success carries no data.
     */
    public void Record(Long InstanceID, final Record_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_Record);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_Record_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives the transport state, the transport status and the current speed, all as enums.
     */
    public interface GetTransportInfo_CompletedHandler {
        void onSucceed(TransportState currentTransportState, TransportStatus currentTransportStatus, TransportPlaySpeed currentSpeed);
        void onFailed(UpnpError error);
    }

    /**
     * Reads the transport state of one instance. For example, a state of "TRANSITIONING", a status
     * of "OK" and a speed of "1" arrive as V_TRANSITIONING, V_OK and V_1. A speed of "2" arrives
     * as UNDEFINED because only "1" is listed.
     */
    public void GetTransportInfo(Long InstanceID, final GetTransportInfo_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetTransportInfo);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetTransportInfo_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                // All three outputs are required. The first missing one is logged and the handler
                // is left uncalled.
                Property pCurrentTransportState = invocation.getResult(_GetTransportInfo_ARG_CurrentTransportState);
                if (pCurrentTransportState == null) {
                    Log.d(TAG, String.format("%s not found", _GetTransportInfo_ARG_CurrentTransportState));
                } else {
                Property pCurrentTransportStatus = invocation.getResult(_GetTransportInfo_ARG_CurrentTransportStatus);
                if (pCurrentTransportStatus == null) {
                    Log.d(TAG, String.format("%s not found", _GetTransportInfo_ARG_CurrentTransportStatus));
                } else {
                Property pCurrentSpeed = invocation.getResult(_GetTransportInfo_ARG_CurrentSpeed);
                if (pCurrentSpeed == null) {
                    Log.d(TAG, String.format("%s not found", _GetTransportInfo_ARG_CurrentSpeed));
                } else {
                    TransportState theCurrentTransportState =  TransportState.retrieveType(pCurrentTransportState.getCurrentValue().toString());
                    TransportStatus theCurrentTransportStatus =  TransportStatus.retrieveType(pCurrentTransportStatus.getCurrentValue().toString());
                    TransportPlaySpeed theCurrentSpeed =  TransportPlaySpeed.retrieveType(pCurrentSpeed.getCurrentValue().toString());
                    handler.onSucceed(theCurrentTransportState, theCurrentTransportStatus, theCurrentSpeed);
                    }
                    }
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for Previous. It carries no data.
     */
    public interface Previous_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Moves the instance to the previous track. InstanceID is the only input.
     */
    public void Previous(Long InstanceID, final Previous_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_Previous);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_Previous_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for AdjustSyncOffset. It carries no data.
     */
    public interface AdjustSyncOffset_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Sends an adjustment of the sync offset for one instance. Adjustment is a string passed
     * through without parsing; GetSyncOffset reads the resulting offset.
     */
    public void AdjustSyncOffset(Long InstanceID, String Adjustment, final AdjustSyncOffset_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_AdjustSyncOffset);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_AdjustSyncOffset_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_AdjustSyncOffset_ARG_Adjustment, Adjustment, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives the play media, record media and record quality modes as raw strings.
     */
    public interface GetDeviceCapabilities_CompletedHandler {
        void onSucceed(String playMedia, String recMedia, String recQualityModes);
        void onFailed(UpnpError error);
    }

    /**
     * Reads the capabilities of one instance. The three outputs are cast to String rather than
     * mapped through the single-value storage enums, so a value that names more than one medium is
     * passed through unchanged.
     */
    public void GetDeviceCapabilities(Long InstanceID, final GetDeviceCapabilities_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetDeviceCapabilities);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetDeviceCapabilities_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pPlayMedia = invocation.getResult(_GetDeviceCapabilities_ARG_PlayMedia);
                if (pPlayMedia == null) {
                    Log.d(TAG, String.format("%s not found", _GetDeviceCapabilities_ARG_PlayMedia));
                } else {
                Property pRecMedia = invocation.getResult(_GetDeviceCapabilities_ARG_RecMedia);
                if (pRecMedia == null) {
                    Log.d(TAG, String.format("%s not found", _GetDeviceCapabilities_ARG_RecMedia));
                } else {
                Property pRecQualityModes = invocation.getResult(_GetDeviceCapabilities_ARG_RecQualityModes);
                if (pRecQualityModes == null) {
                    Log.d(TAG, String.format("%s not found", _GetDeviceCapabilities_ARG_RecQualityModes));
                } else {
                    String thePlayMedia = (String) pPlayMedia.getCurrentValue();
                    String theRecMedia = (String) pRecMedia.getCurrentValue();
                    String theRecQualityModes = (String) pRecQualityModes.getCurrentValue();
                    handler.onSucceed(thePlayMedia, theRecMedia, theRecQualityModes);
                    }
                    }
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives the StateVariableList output of SetStateVariables.
     */
    public interface SetStateVariables_CompletedHandler {
        void onSucceed(String stateVariableList);
        void onFailed(UpnpError error);
    }

    /**
     * Writes state variables for one instance. AVTransportUDN, ServiceType, ServiceId and
     * StateVariableValuePairs are all strings sent unchanged. Unlike the other setters it has an
     * output, so success is delivered only when StateVariableList is present in the response.
     */
    public void SetStateVariables(Long InstanceID, String AVTransportUDN, String ServiceType, String ServiceId, String StateVariableValuePairs, final SetStateVariables_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SetStateVariables);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SetStateVariables_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStateVariables_ARG_AVTransportUDN, AVTransportUDN, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStateVariables_ARG_ServiceType, ServiceType, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStateVariables_ARG_ServiceId, ServiceId, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStateVariables_ARG_StateVariableValuePairs, StateVariableValuePairs, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pStateVariableList = invocation.getResult(_SetStateVariables_ARG_StateVariableList);
                if (pStateVariableList == null) {
                    Log.d(TAG, String.format("%s not found", _SetStateVariables_ARG_StateVariableList));
                } else {
                    String theStateVariableList = (String) pStateVariableList.getCurrentValue();
                    handler.onSucceed(theStateVariableList);
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for Pause. It carries no data.
     */
    public interface Pause_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Pauses the instance. InstanceID is the only input.
     */
    public void Pause(Long InstanceID, final Pause_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_Pause);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_Pause_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for SetStreamingPlaylist. It carries no data.
     */
    public interface SetStreamingPlaylist_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Sends streaming playlist data for one instance. PlaylistStep is the only enum input, and
     * V_Continue, for example, sends "Continue". PlaylistData and its length pass through
     * unchecked.
     */
    public void SetStreamingPlaylist(Long InstanceID, String PlaylistData, Long PlaylistDataLength, String PlaylistMIMEType, String PlaylistExtendedType, A_ARG_TYPE_PlaylistStep PlaylistStep, final SetStreamingPlaylist_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SetStreamingPlaylist);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SetStreamingPlaylist_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStreamingPlaylist_ARG_PlaylistData, PlaylistData, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStreamingPlaylist_ARG_PlaylistDataLength, PlaylistDataLength, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStreamingPlaylist_ARG_PlaylistMIMEType, PlaylistMIMEType, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetStreamingPlaylist_ARG_PlaylistExtendedType, PlaylistExtendedType, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        // A null PlaylistStep throws NullPointerException here, after the five earlier inputs were
        // already set.
        if (!action.setArgumentValue(_SetStreamingPlaylist_ARG_PlaylistStep, PlaylistStep.getValue(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives the available transport actions as a single enum value.
     */
    public interface GetCurrentTransportActions_CompletedHandler {
        void onSucceed(CurrentTransportActions actions);
        void onFailed(UpnpError error);
    }

    /**
     * Reads which transport actions the device currently allows for one instance.
     */
    public void GetCurrentTransportActions(Long InstanceID, final GetCurrentTransportActions_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetCurrentTransportActions);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetCurrentTransportActions_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pActions = invocation.getResult(_GetCurrentTransportActions_ARG_Actions);
                if (pActions == null) {
                    Log.d(TAG, String.format("%s not found", _GetCurrentTransportActions_ARG_Actions));
                } else {
                    // retrieveType matches the whole string. "PLAY" gives V_PLAY, but a combined
                    // value such as "PLAY,STOP" gives UNDEFINED, so several allowed actions cannot
                    // be recovered from this result.
                    CurrentTransportActions theActions =  CurrentTransportActions.retrieveType(pActions.getCurrentValue().toString());
                    handler.onSucceed(theActions);
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Completion for SetAVTransportURI. It carries no data.
     */
    public interface SetAVTransportURI_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Sets the current URI and its metadata for one instance. Both strings are sent unchanged.
     */
    public void SetAVTransportURI(Long InstanceID, String CurrentURI, String CurrentURIMetaData, final SetAVTransportURI_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_SetAVTransportURI);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_SetAVTransportURI_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetAVTransportURI_ARG_CurrentURI, CurrentURI, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_SetAVTransportURI_ARG_CurrentURIMetaData, CurrentURIMetaData, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Receives typed events after subscribe: one method for expiry and one per handled property.
     * One incoming event that changes several handled properties causes one call per property, in
     * the order the properties appear in that event.
     */
    public interface EventListener {
        void onSubscriptionExpired();
        void onDRMStateChanged(DRMState value);
        void onTransportStateChanged(TransportState value);
        void onLastChangeChanged(String value);
    }

    /**
     * Reports the outcome of subscribe or unsubscribe. onFailed receives the error from the
     * control point.
     */
    public interface CompletionHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Registers for events of the wrapped service, and the checks run in a fixed order. An
     * existing subscription throws SERVICE_SUBSCRIBED even when handler or listener is null.
     * Otherwise a null handler, then a null listener, throws INVALID_ARGUMENT. Only then is the
     * request passed to the control point.
     */
    public void subscribe(final CompletionHandler handler, final EventListener listener) throws UpnpException {
        if (this.service.isSubscribed()) {
            throw new UpnpException(UpnpError.SERVICE_SUBSCRIBED);
        }
        if (handler == null) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }
        if (listener == null) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        // The control point receives the Service itself, not this wrapper. It also receives two
        // adapters: one forwards the subscription result to handler, the other converts later
        // events for listener.
        UpnpManager.getInstance().getControlPoint().subscribe(this.service, new UpnpCompletionHandler() {
            public void onSucceed() {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        }, new UpnpEventListener() {
            // The serviceId argument is not passed on, because the listener is tied to this one
            // service.
            public void onSubscriptionExpired(String serviceId) {
                listener.onSubscriptionExpired();
            }

            // Each changed property is tested against all three names with separate if statements.
            // Any other property in the list, such as CurrentTrackURI, is ignored without logging.
            public void onEvent(String serviceId, List<PropertyChanged> changedProperties) {
                for (PropertyChanged c : changedProperties) {
                    if (c.getName().equals(PROPERTY_TransportState)) {
                        // The raw event value is converted through the data type declared for
                        // this property in the service description and then cast to String. A
                        // declared type whose object value is not a String throws
                        // ClassCastException here.
                        PropertyDefinition def = MiAVTransport.this.service.getPropertyDefinition(PROPERTY_TransportState);
                        listener.onTransportStateChanged(TransportState.retrieveType((String) def.getDataType().toObjectValue(c.getValue())));
                    }
                    // Uses the same conversion as for TransportState, through the property's
                    // declared data type and a String cast, and then maps the text through
                    // DRMState.retrieveType.
                    if (c.getName().equals(PROPERTY_DRMState)) {
                        PropertyDefinition def = MiAVTransport.this.service.getPropertyDefinition(PROPERTY_DRMState);
                        listener.onDRMStateChanged(DRMState.retrieveType((String) def.getDataType().toObjectValue(c.getValue())));
                    }
                    // LastChange is converted the same way but is handed over as plain text with
                    // no enum mapping, so listeners parse its content themselves.
                    if (c.getName().equals(PROPERTY_LastChange)) {
                        PropertyDefinition def = MiAVTransport.this.service.getPropertyDefinition(PROPERTY_LastChange);
                        listener.onLastChangeChanged((String) def.getDataType().toObjectValue(c.getValue()));
                    }
                }
            }
        });

    }

    /**
     * Mirrors subscribe. It throws SERVICE_UNSUBSCRIBED when no subscription is active, and this
     * check comes before the null-handler check. It then passes the service to the control point's
     * unsubscribe and forwards the outcome to handler.
     */
    public void unsubscribe(final CompletionHandler handler) throws UpnpException {
        if (!this.service.isSubscribed()) {
            throw new UpnpException(UpnpError.SERVICE_UNSUBSCRIBED);
        }

        if (handler == null) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().unsubscribe(this.service, new UpnpCompletionHandler() {
            public void onSucceed() {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    /**
     * Lists the step values for SetStreamingPlaylist. As in every enum here, the V_ constants map
     * to protocol strings held in private CONST_ fields, and UNDEFINED stands for any string the
     * enum does not list.
     */
    public enum A_ARG_TYPE_PlaylistStep {
        UNDEFINED,
        V_Initial,
        V_Continue,
        V_Stop,
        V_Reset,
        V_Replace;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_Initial = "Initial";
        private static final String CONST_V_Continue = "Continue";
        private static final String CONST_V_Stop = "Stop";
        private static final String CONST_V_Reset = "Reset";
        private static final String CONST_V_Replace = "Replace";

        /**
         * Chained ternaries compare value with each CONST_ string in turn using String.equals, so
         * matching is exact and case-sensitive. Both the literal "UNDEFINED" and any unknown
         * string give UNDEFINED, and a null value throws NullPointerException at the first equals.
         */
        public static A_ARG_TYPE_PlaylistStep retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_Initial) ? V_Initial : value.equals(CONST_V_Continue) ? V_Continue : value.equals(CONST_V_Stop) ? V_Stop : value.equals(CONST_V_Reset) ? V_Reset : value.equals(CONST_V_Replace) ? V_Replace : UNDEFINED;
        }

        /**
         * The switch has no case for UNDEFINED, so that constant returns null. The mapping is
         * therefore one-way for it: retrieveType("UNDEFINED") gives UNDEFINED, but
         * UNDEFINED.getValue() gives null, not "UNDEFINED".
         */
        public String getValue() {
          String value = null;
          switch (this) {
                case V_Initial:
                    value = CONST_V_Initial;
                    break;
                case V_Continue:
                    value = CONST_V_Continue;
                    break;
                case V_Stop:
                    value = CONST_V_Stop;
                    break;
                case V_Reset:
                    value = CONST_V_Reset;
                    break;
                case V_Replace:
                    value = CONST_V_Replace;
                    break;
            }
            return value;
        }
    }

    /**
     * Record quality modes. Besides UNDEFINED it lists only V_NOT_IMPLEMENTED, which
     * GetTransportSettings returns and SetRecordQualityMode sends.
     */
    public enum CurrentRecordQualityMode {
        UNDEFINED,
        V_NOT_IMPLEMENTED;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

        /**
         * Any quality string other than "NOT_IMPLEMENTED" falls through to UNDEFINED, including a
         * real mode a device might report.
         */
        public static CurrentRecordQualityMode retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_NOT_IMPLEMENTED) ? V_NOT_IMPLEMENTED : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_NOT_IMPLEMENTED:
                    value = CONST_V_NOT_IMPLEMENTED;
                    break;
            }
            return value;
        }
    }

    /**
     * Playlist types for GetPlaylistInfo, with four named values plus UNDEFINED. Only getValue is
     * used by the action methods, since the type is an input.
     */
    public enum A_ARG_TYPE_PlaylistType {
        UNDEFINED,
        V_Static,
        V_StaticPlContents,
        V_Streaming,
        V_StreamingPlContents;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_Static = "Static";
        private static final String CONST_V_StaticPlContents = "StaticPlContents";
        private static final String CONST_V_Streaming = "Streaming";
        private static final String CONST_V_StreamingPlContents = "StreamingPlContents";

        public static A_ARG_TYPE_PlaylistType retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_Static) ? V_Static : value.equals(CONST_V_StaticPlContents) ? V_StaticPlContents : value.equals(CONST_V_Streaming) ? V_Streaming : value.equals(CONST_V_StreamingPlContents) ? V_StreamingPlContents : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_Static:
                    value = CONST_V_Static;
                    break;
                case V_StaticPlContents:
                    value = CONST_V_StaticPlContents;
                    break;
                case V_Streaming:
                    value = CONST_V_Streaming;
                    break;
                case V_StreamingPlContents:
                    value = CONST_V_StreamingPlContents;
                    break;
            }
            return value;
        }
    }

    /**
     * Twelve named DRM states plus UNDEFINED. They are used for the GetDRMState result and for
     * DRMState events.
     */
    public enum DRMState {
        UNDEFINED,
        V_OK,
        V_UNKNOWN,
        V_PROCESSING_CONTENT_KEY,
        V_CONTENT_KEY_FAILURE,
        V_ATTEMPTING_AUTHENTICATION,
        V_FAILED_AUTHENTICATION,
        V_NOT_AUTHENTICATED,
        V_DEVICE_REVOCATION,
        V_DRM_SYSTEM_NOT_SUPPORTED,
        V_LICENSE_DENIED,
        V_LICENSE_EXPIRED,
        V_LICENSE_INSUFFICIENT;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_OK = "OK";
        private static final String CONST_V_UNKNOWN = "UNKNOWN";
        private static final String CONST_V_PROCESSING_CONTENT_KEY = "PROCESSING_CONTENT_KEY";
        private static final String CONST_V_CONTENT_KEY_FAILURE = "CONTENT_KEY_FAILURE";
        private static final String CONST_V_ATTEMPTING_AUTHENTICATION = "ATTEMPTING_AUTHENTICATION";
        private static final String CONST_V_FAILED_AUTHENTICATION = "FAILED_AUTHENTICATION";
        private static final String CONST_V_NOT_AUTHENTICATED = "NOT_AUTHENTICATED";
        private static final String CONST_V_DEVICE_REVOCATION = "DEVICE_REVOCATION";
        private static final String CONST_V_DRM_SYSTEM_NOT_SUPPORTED = "DRM_SYSTEM_NOT_SUPPORTED";
        private static final String CONST_V_LICENSE_DENIED = "LICENSE_DENIED";
        private static final String CONST_V_LICENSE_EXPIRED = "LICENSE_EXPIRED";
        private static final String CONST_V_LICENSE_INSUFFICIENT = "LICENSE_INSUFFICIENT";

        /**
         * Each enum keeps its own CONST_ fields. The string "OK" therefore maps to V_OK here and
         * separately to TransportStatus.V_OK, with no link between the two constants.
         */
        public static DRMState retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_OK) ? V_OK : value.equals(CONST_V_UNKNOWN) ? V_UNKNOWN : value.equals(CONST_V_PROCESSING_CONTENT_KEY) ? V_PROCESSING_CONTENT_KEY : value.equals(CONST_V_CONTENT_KEY_FAILURE) ? V_CONTENT_KEY_FAILURE : value.equals(CONST_V_ATTEMPTING_AUTHENTICATION) ? V_ATTEMPTING_AUTHENTICATION : value.equals(CONST_V_FAILED_AUTHENTICATION) ? V_FAILED_AUTHENTICATION : value.equals(CONST_V_NOT_AUTHENTICATED) ? V_NOT_AUTHENTICATED : value.equals(CONST_V_DEVICE_REVOCATION) ? V_DEVICE_REVOCATION : value.equals(CONST_V_DRM_SYSTEM_NOT_SUPPORTED) ? V_DRM_SYSTEM_NOT_SUPPORTED : value.equals(CONST_V_LICENSE_DENIED) ? V_LICENSE_DENIED : value.equals(CONST_V_LICENSE_EXPIRED) ? V_LICENSE_EXPIRED : value.equals(CONST_V_LICENSE_INSUFFICIENT) ? V_LICENSE_INSUFFICIENT : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_OK:
                    value = CONST_V_OK;
                    break;
                case V_UNKNOWN:
                    value = CONST_V_UNKNOWN;
                    break;
                case V_PROCESSING_CONTENT_KEY:
                    value = CONST_V_PROCESSING_CONTENT_KEY;
                    break;
                case V_CONTENT_KEY_FAILURE:
                    value = CONST_V_CONTENT_KEY_FAILURE;
                    break;
                case V_ATTEMPTING_AUTHENTICATION:
                    value = CONST_V_ATTEMPTING_AUTHENTICATION;
                    break;
                case V_FAILED_AUTHENTICATION:
                    value = CONST_V_FAILED_AUTHENTICATION;
                    break;
                case V_NOT_AUTHENTICATED:
                    value = CONST_V_NOT_AUTHENTICATED;
                    break;
                case V_DEVICE_REVOCATION:
                    value = CONST_V_DEVICE_REVOCATION;
                    break;
                case V_DRM_SYSTEM_NOT_SUPPORTED:
                    value = CONST_V_DRM_SYSTEM_NOT_SUPPORTED;
                    break;
                case V_LICENSE_DENIED:
                    value = CONST_V_LICENSE_DENIED;
                    break;
                case V_LICENSE_EXPIRED:
                    value = CONST_V_LICENSE_EXPIRED;
                    break;
                case V_LICENSE_INSUFFICIENT:
                    value = CONST_V_LICENSE_INSUFFICIENT;
                    break;
            }
            return value;
        }
    }

    /**
     * Lists only "UNKNOWN" besides UNDEFINED. Any concrete medium string from GetMediaInfo or
     * GetMediaInfo_Ext therefore arrives as UNDEFINED.
     */
    public enum PlaybackStorageMedium {
        UNDEFINED,
        V_UNKNOWN;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_UNKNOWN = "UNKNOWN";

        public static PlaybackStorageMedium retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_UNKNOWN) ? V_UNKNOWN : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_UNKNOWN:
                    value = CONST_V_UNKNOWN;
                    break;
            }
            return value;
        }
    }

    /**
     * Seven named transport actions plus UNDEFINED. One value is returned per
     * GetCurrentTransportActions call.
     */
    public enum CurrentTransportActions {
        UNDEFINED,
        V_PLAY,
        V_STOP,
        V_PAUSE,
        V_SEEK,
        V_NEXT,
        V_PREVIOUS,
        V_RECORD;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_PLAY = "PLAY";
        private static final String CONST_V_STOP = "STOP";
        private static final String CONST_V_PAUSE = "PAUSE";
        private static final String CONST_V_SEEK = "SEEK";
        private static final String CONST_V_NEXT = "NEXT";
        private static final String CONST_V_PREVIOUS = "PREVIOUS";
        private static final String CONST_V_RECORD = "RECORD";

        public static CurrentTransportActions retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_PLAY) ? V_PLAY : value.equals(CONST_V_STOP) ? V_STOP : value.equals(CONST_V_PAUSE) ? V_PAUSE : value.equals(CONST_V_SEEK) ? V_SEEK : value.equals(CONST_V_NEXT) ? V_NEXT : value.equals(CONST_V_PREVIOUS) ? V_PREVIOUS : value.equals(CONST_V_RECORD) ? V_RECORD : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_PLAY:
                    value = CONST_V_PLAY;
                    break;
                case V_STOP:
                    value = CONST_V_STOP;
                    break;
                case V_PAUSE:
                    value = CONST_V_PAUSE;
                    break;
                case V_SEEK:
                    value = CONST_V_SEEK;
                    break;
                case V_NEXT:
                    value = CONST_V_NEXT;
                    break;
                case V_PREVIOUS:
                    value = CONST_V_PREVIOUS;
                    break;
                case V_RECORD:
                    value = CONST_V_RECORD;
                    break;
            }
            return value;
        }
    }

    /**
     * Seven transport states plus UNDEFINED. They are used by GetTransportInfo and by
     * TransportState events.
     */
    public enum TransportState {
        UNDEFINED,
        V_STOPPED,
        V_PAUSED_PLAYBACK,
        V_PAUSED_RECORDING,
        V_PLAYING,
        V_RECORDING,
        V_TRANSITIONING,
        V_NO_MEDIA_PRESENT;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_STOPPED = "STOPPED";
        private static final String CONST_V_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
        private static final String CONST_V_PAUSED_RECORDING = "PAUSED_RECORDING";
        private static final String CONST_V_PLAYING = "PLAYING";
        private static final String CONST_V_RECORDING = "RECORDING";
        private static final String CONST_V_TRANSITIONING = "TRANSITIONING";
        private static final String CONST_V_NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";

        /**
         * For example, "PAUSED_PLAYBACK" gives V_PAUSED_PLAYBACK, while "PAUSED" matches no CONST_
         * string and gives UNDEFINED.
         */
        public static TransportState retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_STOPPED) ? V_STOPPED : value.equals(CONST_V_PAUSED_PLAYBACK) ? V_PAUSED_PLAYBACK : value.equals(CONST_V_PAUSED_RECORDING) ? V_PAUSED_RECORDING : value.equals(CONST_V_PLAYING) ? V_PLAYING : value.equals(CONST_V_RECORDING) ? V_RECORDING : value.equals(CONST_V_TRANSITIONING) ? V_TRANSITIONING : value.equals(CONST_V_NO_MEDIA_PRESENT) ? V_NO_MEDIA_PRESENT : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_STOPPED:
                    value = CONST_V_STOPPED;
                    break;
                case V_PAUSED_PLAYBACK:
                    value = CONST_V_PAUSED_PLAYBACK;
                    break;
                case V_PAUSED_RECORDING:
                    value = CONST_V_PAUSED_RECORDING;
                    break;
                case V_PLAYING:
                    value = CONST_V_PLAYING;
                    break;
                case V_RECORDING:
                    value = CONST_V_RECORDING;
                    break;
                case V_TRANSITIONING:
                    value = CONST_V_TRANSITIONING;
                    break;
                case V_NO_MEDIA_PRESENT:
                    value = CONST_V_NO_MEDIA_PRESENT;
                    break;
            }
            return value;
        }
    }

    /**
     * Transport status with two named values. Any other status string from GetTransportInfo
     * becomes UNDEFINED.
     */
    public enum TransportStatus {
        UNDEFINED,
        V_OK,
        V_ERROR_OCCURRED;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_OK = "OK";
        private static final String CONST_V_ERROR_OCCURRED = "ERROR_OCCURRED";

        public static TransportStatus retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_OK) ? V_OK : value.equals(CONST_V_ERROR_OCCURRED) ? V_ERROR_OCCURRED : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_OK:
                    value = CONST_V_OK;
                    break;
                case V_ERROR_OCCURRED:
                    value = CONST_V_ERROR_OCCURRED;
                    break;
            }
            return value;
        }
    }

    /**
     * Like PlaybackStorageMedium, it lists only "UNKNOWN", so every other record medium string
     * arrives as UNDEFINED.
     */
    public enum RecordStorageMedium {
        UNDEFINED,
        V_UNKNOWN;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_UNKNOWN = "UNKNOWN";

        public static RecordStorageMedium retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_UNKNOWN) ? V_UNKNOWN : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_UNKNOWN:
                    value = CONST_V_UNKNOWN;
                    break;
            }
            return value;
        }
    }

    /**
     * Five write-status values plus UNDEFINED, read from GetMediaInfo and GetMediaInfo_Ext.
     */
    public enum RecordMediumWriteStatus {
        UNDEFINED,
        V_WRITABLE,
        V_PROTECTED,
        V_NOT_WRITABLE,
        V_UNKNOWN,
        V_NOT_IMPLEMENTED;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_WRITABLE = "WRITABLE";
        private static final String CONST_V_PROTECTED = "PROTECTED";
        private static final String CONST_V_NOT_WRITABLE = "NOT_WRITABLE";
        private static final String CONST_V_UNKNOWN = "UNKNOWN";
        private static final String CONST_V_NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

        public static RecordMediumWriteStatus retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_WRITABLE) ? V_WRITABLE : value.equals(CONST_V_PROTECTED) ? V_PROTECTED : value.equals(CONST_V_NOT_WRITABLE) ? V_NOT_WRITABLE : value.equals(CONST_V_UNKNOWN) ? V_UNKNOWN : value.equals(CONST_V_NOT_IMPLEMENTED) ? V_NOT_IMPLEMENTED : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_WRITABLE:
                    value = CONST_V_WRITABLE;
                    break;
                case V_PROTECTED:
                    value = CONST_V_PROTECTED;
                    break;
                case V_NOT_WRITABLE:
                    value = CONST_V_NOT_WRITABLE;
                    break;
                case V_UNKNOWN:
                    value = CONST_V_UNKNOWN;
                    break;
                case V_NOT_IMPLEMENTED:
                    value = CONST_V_NOT_IMPLEMENTED;
                    break;
            }
            return value;
        }
    }

    /**
     * Media category, reported only by GetMediaInfo_Ext. The two STEAM_PROJECTION values match
     * only their exact strings listed below.
     */
    public enum CurrentMediaCategory {
        UNDEFINED,
        V_NO_MEDIA,
        V_TRACK_AWARE,
        V_TRACK_UNAWARE,
        V_STEAM_PROJECTION_VEDIO,
        V_STEAM_PROJECTION_AUDIO;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_NO_MEDIA = "NO_MEDIA";
        private static final String CONST_V_TRACK_AWARE = "TRACK_AWARE";
        private static final String CONST_V_TRACK_UNAWARE = "TRACK_UNAWARE";
        private static final String CONST_V_STEAM_PROJECTION_VEDIO = "STEAM_PROJECTION_VEDIO";
        private static final String CONST_V_STEAM_PROJECTION_AUDIO = "STEAM_PROJECTION_AUDIO";

        public static CurrentMediaCategory retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_NO_MEDIA) ? V_NO_MEDIA : value.equals(CONST_V_TRACK_AWARE) ? V_TRACK_AWARE : value.equals(CONST_V_TRACK_UNAWARE) ? V_TRACK_UNAWARE : value.equals(CONST_V_STEAM_PROJECTION_VEDIO) ? V_STEAM_PROJECTION_VEDIO : value.equals(CONST_V_STEAM_PROJECTION_AUDIO) ? V_STEAM_PROJECTION_AUDIO : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_NO_MEDIA:
                    value = CONST_V_NO_MEDIA;
                    break;
                case V_TRACK_AWARE:
                    value = CONST_V_TRACK_AWARE;
                    break;
                case V_TRACK_UNAWARE:
                    value = CONST_V_TRACK_UNAWARE;
                    break;
                case V_STEAM_PROJECTION_VEDIO:
                    value = CONST_V_STEAM_PROJECTION_VEDIO;
                    break;
                case V_STEAM_PROJECTION_AUDIO:
                    value = CONST_V_STEAM_PROJECTION_AUDIO;
                    break;
            }
            return value;
        }
    }

    /**
     * Play speed, with "1" as its only named value. Any other speed string gives UNDEFINED on
     * reading, and UNDEFINED sends null when used as an input.
     */
    public enum TransportPlaySpeed {
        UNDEFINED,
        V_1;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_1 = "1";

        public static TransportPlaySpeed retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_1) ? V_1 : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_1:
                    value = CONST_V_1;
                    break;
            }
            return value;
        }
    }

    /**
     * Seven play modes plus UNDEFINED, read by GetTransportSettings and sent by SetPlayMode.
     */
    public enum CurrentPlayMode {
        UNDEFINED,
        V_NORMAL,
        V_SHUFFLE,
        V_REPEAT_ONE,
        V_REPEAT_ALL,
        V_RANDOM,
        V_DIRECT_1,
        V_INTRO;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_NORMAL = "NORMAL";
        private static final String CONST_V_SHUFFLE = "SHUFFLE";
        private static final String CONST_V_REPEAT_ONE = "REPEAT_ONE";
        private static final String CONST_V_REPEAT_ALL = "REPEAT_ALL";
        private static final String CONST_V_RANDOM = "RANDOM";
        private static final String CONST_V_DIRECT_1 = "DIRECT_1";
        private static final String CONST_V_INTRO = "INTRO";

        public static CurrentPlayMode retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_NORMAL) ? V_NORMAL : value.equals(CONST_V_SHUFFLE) ? V_SHUFFLE : value.equals(CONST_V_REPEAT_ONE) ? V_REPEAT_ONE : value.equals(CONST_V_REPEAT_ALL) ? V_REPEAT_ALL : value.equals(CONST_V_RANDOM) ? V_RANDOM : value.equals(CONST_V_DIRECT_1) ? V_DIRECT_1 : value.equals(CONST_V_INTRO) ? V_INTRO : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_NORMAL:
                    value = CONST_V_NORMAL;
                    break;
                case V_SHUFFLE:
                    value = CONST_V_SHUFFLE;
                    break;
                case V_REPEAT_ONE:
                    value = CONST_V_REPEAT_ONE;
                    break;
                case V_REPEAT_ALL:
                    value = CONST_V_REPEAT_ALL;
                    break;
                case V_RANDOM:
                    value = CONST_V_RANDOM;
                    break;
                case V_DIRECT_1:
                    value = CONST_V_DIRECT_1;
                    break;
                case V_INTRO:
                    value = CONST_V_INTRO;
                    break;
            }
            return value;
        }
    }

    /**
     * Seek units for Seek and for SyncPlay's ReferencePositionUnits, with ten named values plus
     * UNDEFINED.
     */
    public enum A_ARG_TYPE_SeekMode {
        UNDEFINED,
        V_ABS_TIME,
        V_REL_TIME,
        V_ABS_COUNT,
        V_REL_COUNT,
        V_TRACK_NR,
        V_CHANNEL_FREQ,
        V_TAPE_INDEX,
        V_REL_TAPE_INDEX,
        V_FRAME,
        V_REL_FRAME;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_ABS_TIME = "ABS_TIME";
        private static final String CONST_V_REL_TIME = "REL_TIME";
        private static final String CONST_V_ABS_COUNT = "ABS_COUNT";
        private static final String CONST_V_REL_COUNT = "REL_COUNT";
        private static final String CONST_V_TRACK_NR = "TRACK_NR";
        private static final String CONST_V_CHANNEL_FREQ = "CHANNEL_FREQ";
        /**
         * The two tape-index strings use a hyphen where the constant names use an underscore. So
         * retrieveType("TAPE_INDEX") gives UNDEFINED, while retrieveType("TAPE-INDEX") gives
         * V_TAPE_INDEX.
         */
        private static final String CONST_V_TAPE_INDEX = "TAPE-INDEX";
        private static final String CONST_V_REL_TAPE_INDEX = "REL_TAPE-INDEX";
        private static final String CONST_V_FRAME = "FRAME";
        private static final String CONST_V_REL_FRAME = "REL_FRAME";

        public static A_ARG_TYPE_SeekMode retrieveType(String value) {
          return value.equals(CONST_UNDEFINED) ? UNDEFINED : value.equals(CONST_V_ABS_TIME) ? V_ABS_TIME : value.equals(CONST_V_REL_TIME) ? V_REL_TIME : value.equals(CONST_V_ABS_COUNT) ? V_ABS_COUNT : value.equals(CONST_V_REL_COUNT) ? V_REL_COUNT : value.equals(CONST_V_TRACK_NR) ? V_TRACK_NR : value.equals(CONST_V_CHANNEL_FREQ) ? V_CHANNEL_FREQ : value.equals(CONST_V_TAPE_INDEX) ? V_TAPE_INDEX : value.equals(CONST_V_REL_TAPE_INDEX) ? V_REL_TAPE_INDEX : value.equals(CONST_V_FRAME) ? V_FRAME : value.equals(CONST_V_REL_FRAME) ? V_REL_FRAME : UNDEFINED;
        }

        public String getValue() {
          String value = null;
          switch (this) {
                case V_ABS_TIME:
                    value = CONST_V_ABS_TIME;
                    break;
                case V_REL_TIME:
                    value = CONST_V_REL_TIME;
                    break;
                case V_ABS_COUNT:
                    value = CONST_V_ABS_COUNT;
                    break;
                case V_REL_COUNT:
                    value = CONST_V_REL_COUNT;
                    break;
                case V_TRACK_NR:
                    value = CONST_V_TRACK_NR;
                    break;
                case V_CHANNEL_FREQ:
                    value = CONST_V_CHANNEL_FREQ;
                    break;
                case V_TAPE_INDEX:
                    value = CONST_V_TAPE_INDEX;
                    break;
                case V_REL_TAPE_INDEX:
                    value = CONST_V_REL_TAPE_INDEX;
                    break;
                case V_FRAME:
                    value = CONST_V_FRAME;
                    break;
                case V_REL_FRAME:
                    value = CONST_V_REL_FRAME;
                    break;
            }
            return value;
        }
    }


}
