/*
 * Sends the GetState, GetTransportURI, Start and Stop actions to a media server and subscribes to
 * its State changes, turning text answers into enums. Errors found before sending, an unknown
 * action or a rejected argument, are thrown at once as UpnpException; answers come later through
 * the per-action handler. subscribe and unsubscribe check the wrapped service's subscription flag,
 * so they must alternate: subscribing twice, or unsubscribing with no subscription, throws. Events
 * reach the listener only for the State property.
 */
package com.xiaomi.miplay.source.ctrlpoint.typedef.server;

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
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.typedef.property.Property;
import miui.upnp.typedef.property.PropertyDefinition;

/**
 * Client-side proxy for the MediaProjection service of a media server. Each action method builds
 * an ActionInfo from the wrapped Service, fills its input arguments and hands it to the shared
 * control point; the answer arrives later through the per-action handler.
 */
public class MediaProjection extends AbstractService {
    private static final String TAG = "MediaProjection";

    public static final String ACTION_GetState = "GetState";
    public static final String ACTION_GetTransportURI = "GetTransportURI";
    public static final String ACTION_Start = "Start";
    public static final String ACTION_Stop = "Stop";

    public static final String PROPERTY_State = "State";

    public static final String _GetState_ARG_InstanceID = "InstanceID";
    public static final String _GetState_ARG_CurrentState = "CurrentState";
    public static final String _GetTransportURI_ARG_InstanceID = "InstanceID";
    public static final String _GetTransportURI_ARG_CurrentMediaType = "CurrentMediaType";
    public static final String _GetTransportURI_ARG_CurrentURI = "CurrentURI";
    public static final String _Start_ARG_InstanceID = "InstanceID";
    public static final String _Stop_ARG_InstanceID = "InstanceID";

    public MediaProjection(Service service) {
        super(service);
    }

    public interface GetState_CompletedHandler {
        void onSucceed(State currentState);
        void onFailed(UpnpError error);
    }

    /**
     * InstanceID is sent as a Long. The CurrentState text is mapped by State.retrieveType, so
     * unknown text arrives as UNDEFINED through onSucceed rather than as a failure.
     */
    public void GetState(Long InstanceID, final GetState_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetState);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetState_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pCurrentState = invocation.getResult(_GetState_ARG_CurrentState);
                if (pCurrentState == null) {
                    // A missing CurrentState result becomes onFailed with
                    // UPNP_ARGUMENT_VALUE_INVALID.
                    Log.d(TAG, String.format("%s not found", _GetState_ARG_CurrentState));
                    handler.onFailed(UpnpError.UPNP_ARGUMENT_VALUE_INVALID);
                } else {
                    handler.onSucceed(State.retrieveType(pCurrentState.getCurrentValue().toString()));
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    public interface GetTransportURI_CompletedHandler {
        void onSucceed(String currentURI);
        void onFailed(UpnpError error);
    }

    /**
     * The media type is sent as its wire text, for example V_AUDIO as "AUDIO".
     */
    public void GetTransportURI(Long InstanceID, MediaType CurrentMediaType, final GetTransportURI_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetTransportURI);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_GetTransportURI_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_GetTransportURI_ARG_CurrentMediaType, CurrentMediaType.getValue(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pCurrentURI = invocation.getResult(_GetTransportURI_ARG_CurrentURI);
                if (pCurrentURI == null) {
                    Log.d(TAG, String.format("%s not found", _GetTransportURI_ARG_CurrentURI));
                    handler.onFailed(UpnpError.UPNP_ARGUMENT_VALUE_INVALID);
                } else {
                    // The URI is passed on as the raw String value without checks, so an empty
                    // value still counts as success.
                    handler.onSucceed((String) pCurrentURI.getCurrentValue());
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    public interface Start_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Only InstanceID is sent, and a successful answer carries no result.
     */
    public void Start(Long InstanceID, final Start_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_Start);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_Start_ARG_InstanceID, InstanceID, Argument.Direction.IN)) {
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

    public interface Stop_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * Takes the same single argument as Start; success also carries no result.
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
     * Receives only State changes.
     */
    public interface EventListener {
        void onSubscriptionExpired();
        void onStateChanged(State value);
    }

    /**
     * Shared by subscribe and unsubscribe; reports whether the request itself succeeded.
     */
    public interface CompletionHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * The checks run in a fixed order: already subscribed, then a null handler, then a null
     * listener. Each one throws before the control point is contacted.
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

        // The first handler reports only whether the subscription request succeeded. Later
        // notifications come through the second object.
        UpnpManager.getInstance().getControlPoint().subscribe(this.service, new UpnpCompletionHandler() {
            public void onSucceed() {
                handler.onSucceed();
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        }, new UpnpEventListener() {
            public void onSubscriptionExpired(String serviceId) {
                listener.onSubscriptionExpired();
            }

            public void onEvent(String serviceId, List<PropertyChanged> changedProperties) {
                // One event can list several changes. Each State entry triggers its own
                // onStateChanged call, and entries for other properties are skipped.
                for (PropertyChanged c : changedProperties) {
                    if (c.getName().equals(PROPERTY_State)) {
                        // The raw value is converted through the data type in the service's State
                        // definition, then read as text and mapped like a GetState answer.
                        PropertyDefinition def = MediaProjection.this.service.getPropertyDefinition(PROPERTY_State);
                        listener.onStateChanged(State.retrieveType((String) def.getDataType().toObjectValue(c.getValue())));
                    }
                }
            }
        });
    }

    /**
     * Requires an earlier subscription and takes only a completion handler; the listener given to
     * subscribe stops receiving events only once this succeeds on the control point.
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
     * The V_ prefix is dropped on the wire: V_VIDEO maps to "VIDEO". getValue on UNDEFINED gives
     * null, and retrieveType maps any unlisted text to UNDEFINED.
     */
    public enum MediaType {
        UNDEFINED,
        V_VIDEO,
        V_AUDIO;

        private static final String CONST_V_VIDEO = "VIDEO";
        private static final String CONST_V_AUDIO = "AUDIO";

        /**
         * The match is exact and case-sensitive: "AUDIO" gives V_AUDIO, while "audio" gives
         * UNDEFINED.
         */
        public static MediaType retrieveType(String value) {
            return value.equals(CONST_V_VIDEO) ? V_VIDEO : value.equals(CONST_V_AUDIO) ? V_AUDIO : UNDEFINED;
        }

        public String getValue() {
            String value = null;
            switch (this) {
                case V_VIDEO:
                    value = CONST_V_VIDEO;
                    break;
                case V_AUDIO:
                    value = CONST_V_AUDIO;
                    break;
            }
            return value;
        }
    }

    /**
     * Has only retrieveType, which reads both GetState answers and State events.
     */
    public enum State {
        UNDEFINED,
        V_STOPPED,
        V_STARTED;

        private static final String CONST_V_STOPPED = "STOPPED";
        private static final String CONST_V_STARTED = "STARTED";

        /**
         * Same exact matching as MediaType: "STARTED" gives V_STARTED, and any other text, such as
         * "PAUSED", gives UNDEFINED.
         */
        public static State retrieveType(String value) {
            return value.equals(CONST_V_STOPPED) ? V_STOPPED : value.equals(CONST_V_STARTED) ? V_STARTED : UNDEFINED;
        }
    }
}
