/*
 * Defines the projection service with four actions, their arguments and four state variables, and
 * routes incoming invocations to a pluggable Handler. The constructor registers everything on the
 * given device. setHandler must be called before actions arrive; otherwise onAction answers
 * UPNP_ACTION_NOT_IMPLEMENTED. Each handle_ method reads its IN arguments from the ActionInfo,
 * calls the handler, and writes the OUT arguments back only when the handler returns OK. The
 * property setters change values held by the service, and sendEvents pushes any changed values to
 * subscribers.
 */
package com.xiaomi.miplay.source.mediaserver.typedef;

import android.util.Log;

import miui.upnp.manager.UpnpManager;
import miui.upnp.manager.host.ServiceHandler;
import miui.upnp.typedef.datatype.DataType;
import miui.upnp.typedef.device.Action;
import miui.upnp.typedef.device.Argument;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.device.invocation.EventInfo;
import miui.upnp.typedef.device.invocation.EventInfoCreator;
import miui.upnp.typedef.device.urn.ServiceType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.typedef.property.AllowedValueList;
import miui.upnp.typedef.property.PropertyDefinition;

public class MediaProjection extends ServiceHandler {
    private static final String TAG = "MediaProjection";
    /**
     * The service id, description URL, control URL and event URL are all derived from this name
     * and version.
     */
    private static final ServiceType SERVICE_TYPE = new ServiceType("MediaProjection", "0.5");

    public static final String ACTION_GetState = "GetState";
    public static final String ACTION_GetTransportURI = "GetTransportURI";
    public static final String ACTION_Start = "Start";
    public static final String ACTION_Stop = "Stop";

    public static final String PROPERTY_AVTransportURI = "AVTransportURI";
    public static final String PROPERTY_A_ARG_TYPE_InstanceID = "A_ARG_TYPE_InstanceID";
    public static final String PROPERTY_MediaType = "MediaType";
    public static final String PROPERTY_State = "State";

    public static final String _GetState_ARG_CurrentState = "CurrentState";
    public static final String _GetState_ARG_InstanceID = "InstanceID";
    public static final String _GetTransportURI_ARG_CurrentMediaType = "CurrentMediaType";
    public static final String _GetTransportURI_ARG_CurrentURI = "CurrentURI";
    public static final String _GetTransportURI_ARG_InstanceID = "InstanceID";
    public static final String _Start_ARG_InstanceID = "InstanceID";
    public static final String _Stop_ARG_InstanceID = "InstanceID";

    /**
     * Holds the action definitions and the current property values; every getter, setter and
     * sendEvents works on this object.
     */
    private Service _service = new Service(SERVICE_TYPE);
    private Handler _handler;

    /**
     * The returned error becomes the action's result, and the result objects are read only when OK
     * is returned.
     */
    public interface Handler {
        UpnpError onGetState(final Long theInstanceID,
                             final GetState_Result results);

        UpnpError onGetTransportURI(final Long theInstanceID,
                                    final MediaType theCurrentMediaType,
                                    final GetTransportURI_Result results);

        UpnpError onStart(final Long theInstanceID);

        UpnpError onStop(final Long theInstanceID);
    }

    private UpnpError handle_GetState(ActionInfo ai) {
        // InstanceID is declared as UI4 and read back as a Long.
        Long theInstanceID = (Long)ai.getArgumentValue(_GetState_ARG_InstanceID);

        GetState_Result results = new GetState_Result();
        UpnpError err = _handler.onGetState(theInstanceID, results);
        // The OUT argument is written only on OK. If the library rejects the value, the result
        // becomes UPNP_ARGUMENT_VALUE_INVALID even though the handler succeeded.
        if (err.equals(UpnpError.OK)) {
            // State.UNDEFINED maps to a null string here.
            if (ai.setArgumentValue(_GetState_ARG_CurrentState, results.theCurrentState.getValue(), Argument.Direction.OUT) == false) {
                err = UpnpError.UPNP_ARGUMENT_VALUE_INVALID;
                Log.d(TAG, "setArgumentValue: false");
            }
        }
        return err;
    }

    private UpnpError handle_GetTransportURI(ActionInfo ai) {
        Long theInstanceID = (Long)ai.getArgumentValue(_GetTransportURI_ARG_InstanceID);
        // Any unrecognised media type string maps to UNDEFINED, which MediaProjectionImpl.getUri
        // rejects.
        MediaType theCurrentMediaType = MediaType.retrieveType((String)ai.getArgumentValue(_GetTransportURI_ARG_CurrentMediaType));

        GetTransportURI_Result results = new GetTransportURI_Result();
        UpnpError err = _handler.onGetTransportURI(theInstanceID, theCurrentMediaType, results);
        if (err.equals(UpnpError.OK)) {
            if (ai.setArgumentValue(_GetTransportURI_ARG_CurrentURI, results.theCurrentURI, Argument.Direction.OUT) == false) {
                err = UpnpError.UPNP_ARGUMENT_VALUE_INVALID;
                Log.d(TAG, "setArgumentValue: false");
            }
        }
        return err;
    }

    private UpnpError handle_Start(ActionInfo ai) {
        Long theInstanceID = (Long)ai.getArgumentValue(_Start_ARG_InstanceID);

        // Start and Stop have no OUT arguments, so the handler's result is returned unchanged.
        return _handler.onStart(theInstanceID);
    }

    private UpnpError handle_Stop(ActionInfo ai) {
        Long theInstanceID = (Long)ai.getArgumentValue(_Stop_ARG_InstanceID);

        return _handler.onStop(theInstanceID);
    }

    /**
     * Because the URLs combine the device id with the service type, each device gets its own
     * paths.
     */
    public MediaProjection(Device device) throws UpnpException {
        _service.setServiceId(toServiceId(SERVICE_TYPE));
        _service.setScpdUrl(toScpdUrl(device.getDeviceId(), SERVICE_TYPE));
        _service.setControlUrl(toCtrlUrl(device.getDeviceId(), SERVICE_TYPE));
        _service.setEventSubUrl(toEventUrl(device.getDeviceId(), SERVICE_TYPE));

        {
            Action _GetState = new Action(ACTION_GetState);
            _GetState.addArgument(new Argument(_GetState_ARG_InstanceID, Argument.Direction.IN, PROPERTY_A_ARG_TYPE_InstanceID));
            _GetState.addArgument(new Argument(_GetState_ARG_CurrentState, Argument.Direction.OUT, PROPERTY_State));
            _service.addAction(_GetState);
        }
        {
            Action _GetTransportURI = new Action(ACTION_GetTransportURI);
            _GetTransportURI.addArgument(new Argument(_GetTransportURI_ARG_InstanceID, Argument.Direction.IN, PROPERTY_A_ARG_TYPE_InstanceID));
            _GetTransportURI.addArgument(new Argument(_GetTransportURI_ARG_CurrentMediaType, Argument.Direction.IN, PROPERTY_MediaType));

            _GetTransportURI.addArgument(new Argument(_GetTransportURI_ARG_CurrentURI, Argument.Direction.OUT, PROPERTY_AVTransportURI));
            _service.addAction(_GetTransportURI);
        }
        {
            Action _Start = new Action(ACTION_Start);
            _Start.addArgument(new Argument(_Start_ARG_InstanceID, Argument.Direction.IN, PROPERTY_A_ARG_TYPE_InstanceID));
            _service.addAction(_Start);
        }
        {
            Action _Stop = new Action(ACTION_Stop);
            _Stop.addArgument(new Argument(_Stop_ARG_InstanceID, Argument.Direction.IN, PROPERTY_A_ARG_TYPE_InstanceID));
            _service.addAction(_Stop);
        }
        {

            // Only VIDEO and AUDIO are allowed values; UNDEFINED is not listed.
            PropertyDefinition _MediaType = new PropertyDefinition(PROPERTY_MediaType, DataType.STRING, false);
            AllowedValueList _MediaTypeList = new AllowedValueList(DataType.STRING);
            _MediaTypeList.appendAllowedValue(MediaType.V_VIDEO.getValue());
            _MediaTypeList.appendAllowedValue(MediaType.V_AUDIO.getValue());
            _MediaType.setAllowedValueList(_MediaTypeList);
             _service.addProperty(_MediaType);
        }
        {
            // This is the only property created with the flag set to true; its allowed values
            // match State's wire strings.
            PropertyDefinition _State = new PropertyDefinition(PROPERTY_State, DataType.STRING, true);
            AllowedValueList _Avlist_State = new AllowedValueList(DataType.STRING);
            _Avlist_State.appendAllowedValue(State.V_STOPPED.getValue());
            _Avlist_State.appendAllowedValue(State.V_STARTED.getValue());
            _State.setAllowedValueList(_Avlist_State);
            _service.addProperty(_State);
        }
        {
            PropertyDefinition _AVTransportURI = new PropertyDefinition(PROPERTY_AVTransportURI, DataType.STRING, false);
            _service.addProperty(_AVTransportURI);
        }
        {
            // UI4 is UPnP's unsigned 32-bit type, and its values are handled as Long throughout
            // this class.
            PropertyDefinition _A_ARG_TYPE_InstanceID = new PropertyDefinition(PROPERTY_A_ARG_TYPE_InstanceID, DataType.UI4, false);
            _service.addProperty(_A_ARG_TYPE_InstanceID);
        }

        device.addService(_service);
    }

    public void setHandler(Handler handler) {
        _handler = handler;
    }

    @Override
    public UpnpError onAction(ActionInfo action) {
        UpnpError err;

        if (_handler == null) {
            Log.e(TAG, "handler is null");
            return UpnpError.UPNP_ACTION_NOT_IMPLEMENTED;
        }

        if (action.getAction().getName().equals(ACTION_GetState)) {
            err = handle_GetState(action);
        } else if (action.getAction().getName().equals(ACTION_GetTransportURI)) {
            err = handle_GetTransportURI(action);
        } else if (action.getAction().getName().equals(ACTION_Start)) {
            err = handle_Start(action);
        } else if (action.getAction().getName().equals(ACTION_Stop)) {
            err = handle_Stop(action);
        } else {
            err = UpnpError.UPNP_ACTION_NOT_IMPLEMENTED;
        }

        return err;
    }

    /**
     * These are inner classes, so each instance needs an enclosing MediaProjection; the handle_
     * methods create them for each call.
     */
    public class GetState_Result {
        public State theCurrentState;

        public GetState_Result() {
        }
    }

    public class GetTransportURI_Result {
        public String theCurrentURI;

        public GetTransportURI_Result() {
        }
    }

    /**
     * Sends only when some property changed since the last clear. The changed flags are cleared
     * even when sending throws, so a failed event is not resent by a later call unless a value
     * changes again.
     */
    public void sendEvents() {
        if (_service.isPropertyChanged()) {
            EventInfo ei = EventInfoCreator.create(_service);
            try {
                UpnpManager.getInstance().getHost().sendEvents(ei);
            } catch (UpnpException e) {
                e.printStackTrace();
            }
            _service.cleanPropertyState();
        }
    }

    public void setMediaType(MediaType theMediaType) {
        _service.setPropertyValue(PROPERTY_MediaType, theMediaType.getValue());
    }

    public MediaType getMediaType() {
        return MediaType.retrieveType((String)_service.getPropertyValue(PROPERTY_MediaType));
    }

    public void setState(State theState) {
        _service.setPropertyValue(PROPERTY_State, theState.getValue());
    }

    /**
     * Maps the stored string back to an enum; an unrecognised string yields UNDEFINED.
     */
    public State getState() {
        return State.retrieveType((String)_service.getPropertyValue(PROPERTY_State));
    }

    public void setAVTransportURI(String theAVTransportURI) {
        _service.setPropertyValue(PROPERTY_AVTransportURI, theAVTransportURI);
    }

    public String getAVTransportURI() {
        return (String)_service.getPropertyValue(PROPERTY_AVTransportURI);
    }

    public void setA_ARG_TYPE_InstanceID(Long theA_ARG_TYPE_InstanceID) {
        _service.setPropertyValue(PROPERTY_A_ARG_TYPE_InstanceID, theA_ARG_TYPE_InstanceID);
    }

    public Long getA_ARG_TYPE_InstanceID() {
        return (Long)_service.getPropertyValue(PROPERTY_A_ARG_TYPE_InstanceID);
    }

    public enum MediaType {
        UNDEFINED,
        V_VIDEO,
        V_AUDIO;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_VIDEO = "VIDEO";
        private static final String CONST_V_AUDIO = "AUDIO";

        /**
         * Matching is exact and case-sensitive, and any other string falls back to UNDEFINED.
         */
        public static MediaType retrieveType(String type) {
            if (type.equals(CONST_UNDEFINED)) {
                return UNDEFINED;
            } else if (type.equals(CONST_V_VIDEO)) {
                return V_VIDEO;
            } else if (type.equals(CONST_V_AUDIO)) {
                return V_AUDIO;
            } else {
                return UNDEFINED;
            }

        }

        /**
         * UNDEFINED has no wire string and returns null.
         */
        public String getValue() {
            String ret = null;
            switch(this) {
                case V_VIDEO:
                    ret = CONST_V_VIDEO;
                    break;
                case V_AUDIO:
                    ret = CONST_V_AUDIO;
                    break;
                default:
                    break;
            }
            return ret;
        }
    }

    public enum State {
        UNDEFINED,
        V_STOPPED,
        V_STARTED;

        private static final String CONST_UNDEFINED = "UNDEFINED";
        private static final String CONST_V_STOPPED = "STOPPED";
        private static final String CONST_V_STARTED = "STARTED";

        /**
         * Same mapping as MediaType: "STOPPED" and "STARTED" match exactly, and any other string
         * yields UNDEFINED.
         */
        public static State retrieveType(String type) {
            if (type.equals(CONST_UNDEFINED)) {
                return UNDEFINED;
            } else if (type.equals(CONST_V_STOPPED)) {
                return V_STOPPED;
            } else if (type.equals(CONST_V_STARTED)) {
                return V_STARTED;
            } else {
                return UNDEFINED;
            }

        }

        /**
         * UNDEFINED returns null, so only STOPPED and STARTED produce a value the State property
         * allows.
         */
        public String getValue() {
            String ret = null;
            switch(this) {
                case V_STOPPED:
                    ret = CONST_V_STOPPED;
                    break;
                case V_STARTED:
                    ret = CONST_V_STARTED;
                    break;
                default:
                    break;
            }
            return ret;
        }
    }
}
