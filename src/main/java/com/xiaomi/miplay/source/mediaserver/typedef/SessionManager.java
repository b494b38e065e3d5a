/*
 * Builds and serves the host-side SessionManager service, type SessionManager 0.5. The constructor
 * describes the service: its ID, its SCPD, control and event URLs taken from the device ID, three
 * actions with their arguments, and their state variables. It then attaches the service to the
 * given Device. Invocations arrive at onAction, which picks a handle method by action name. Each
 * handle method reads the IN arguments from the ActionInfo, calls the Handler given to setHandler,
 * and copies the fields of a result object into the OUT arguments. Until setHandler is called,
 * every action answers UPNP_ACTION_NOT_IMPLEMENTED.
 */
package com.xiaomi.miplay.source.mediaserver.typedef;

import android.util.Log;

import miui.upnp.manager.host.ServiceHandler;
import miui.upnp.session.typedef.SessionInfo;
import miui.upnp.typedef.datatype.DataType;
import miui.upnp.typedef.device.Action;
import miui.upnp.typedef.device.Argument;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.device.urn.ServiceType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.typedef.property.AllowedValueList;
import miui.upnp.typedef.property.PropertyDefinition;

public class SessionManager extends ServiceHandler {
    private static final String TAG = "SessionManager";
    private static final ServiceType SERVICE_TYPE = new ServiceType("SessionManager", "0.5");

    /**
     * onAction matches incoming names exactly against these three constants.
     */
    public static final String ACTION_GetSessionCapabilities = "GetSessionCapabilities";
    public static final String ACTION_CreateSession = "CreateSession";
    public static final String ACTION_DestroySession = "DestroySession";

    /**
     * Each argument is linked to one of these state variables, and each variable is declared as a
     * string in the constructor.
     */
    public static final String PROPERTY_SessionCapabilities = "SessionCapabilities";
    public static final String PROPERTY_NetInterfaceInfos = "NetInterfaceInfos";
    public static final String PROPERTY_ServiceInstanceIDs = "ServiceInstanceIDs";
    public static final String PROPERTY_A_ARG_TYPE_Direction = "A_ARG_TYPE_Direction";
    public static final String PROPERTY_A_ARG_TYPE_SessionId = "A_ARG_TYPE_SessionId";
    public static final String PROPERTY_A_ARG_TYPE_Address = "A_ARG_TYPE_Address";

    /**
     * Argument names are scoped per action, so Capabilities appears in two actions and SessionId
     * in two actions without clashing.
     */
    public static final String _GetSessionCapabilities_ARG_Capabilities = "Capabilities";
    public static final String _GetSessionCapabilities_ARG_NetInterfaceInfos = "NetInterfaceInfos";
    public static final String _CreateSession_ARG_Capabilities = "Capabilities";
    public static final String _CreateSession_ARG_Direction = "Direction";
    public static final String _CreateSession_ARG_PeerSessionId = "PeerSessionId";
    public static final String _CreateSession_ARG_SessionId = "SessionId";
    public static final String _CreateSession_ARG_Address = "Address";
    public static final String _CreateSession_ARG_ServiceInstanceIDs = "ServiceInstanceIDs";
    public static final String _DestroySession_ARG_SessionId = "SessionId";

    /**
     * Filled in by the constructor and added to the device at its end.
     */
    private Service _service = new Service(SERVICE_TYPE);
    /**
     * Null until setHandler is called; onAction checks this before dispatching.
     */
    private Handler _handler;

    /**
     * Each method returns OK to have its result fields copied into the OUT arguments. Any other
     * error is sent back as it is, and no output is set.
     */
    public interface Handler {
        UpnpError onGetSessionCapabilities(final GetSessionCapabilities_Result results);

        UpnpError onCreateSession(final String theCapabilities,
                                  final String theDirection,
                                  final String thePeerSessionId,
                                  final CreateSession_Result results);

        UpnpError onDestroySession(final String theSessionId);
    }

    /**
     * The result is created empty and the handler fills in both fields.
     */
    private UpnpError handle_GetSessionCapabilities(ActionInfo ai) {
        GetSessionCapabilities_Result results = new GetSessionCapabilities_Result();
        UpnpError err = _handler.onGetSessionCapabilities(results);
        // On a handler error, the OUT arguments are left unset.
        if (err.equals(UpnpError.OK)) {
            // || stops at the first failed set, so Capabilities may already be set when the action
            // reports UPNP_ARGUMENT_VALUE_INVALID.
            if (!ai.setArgumentValue(_GetSessionCapabilities_ARG_Capabilities, results.theCapabilities, Argument.Direction.OUT)
                    || !ai.setArgumentValue(_GetSessionCapabilities_ARG_NetInterfaceInfos, results.theNetInterfaceInfos, Argument.Direction.OUT)) {
                err = UpnpError.UPNP_ARGUMENT_VALUE_INVALID;
                Log.d(TAG, "setArgumentValue: false");
            }
        }
        return err;
    }

    private UpnpError handle_CreateSession(ActionInfo ai) {
        // The three IN values are cast to String, matching the STRING state variables they are
        // declared with.
        String theCapabilities = (String) ai.getArgumentValue(_CreateSession_ARG_Capabilities);
        String theDirection = (String) ai.getArgumentValue(_CreateSession_ARG_Direction);
        String thePeerSessionId = (String) ai.getArgumentValue(_CreateSession_ARG_PeerSessionId);

        CreateSession_Result results = new CreateSession_Result();
        UpnpError err = _handler.onCreateSession(theCapabilities, theDirection, thePeerSessionId, results);
        if (err.equals(UpnpError.OK)) {
            // Same short-circuit rule: the outputs are set in the order SessionId, Address,
            // ServiceInstanceIDs, and setting stops at the first failure.
            if (!ai.setArgumentValue(_CreateSession_ARG_SessionId, results.theSessionId, Argument.Direction.OUT)
                    || !ai.setArgumentValue(_CreateSession_ARG_Address, results.theAddress, Argument.Direction.OUT)
                    || !ai.setArgumentValue(_CreateSession_ARG_ServiceInstanceIDs, results.theServiceInstanceIDs, Argument.Direction.OUT)) {
                err = UpnpError.UPNP_ARGUMENT_VALUE_INVALID;
                Log.d(TAG, "setArgumentValue: false");
            }
        }
        return err;
    }

    /**
     * DestroySession has no OUT arguments, so the handler's error is returned directly.
     */
    private UpnpError handle_DestroySession(ActionInfo ai) {
        String theSessionId = (String) ai.getArgumentValue(_DestroySession_ARG_SessionId);
        return _handler.onDestroySession(theSessionId);
    }

    public SessionManager(Device device) throws UpnpException {
        // The service ID and all three URLs come from the device ID and the service type, so the
        // device's ID must already be set.
        _service.setServiceId(toServiceId(SERVICE_TYPE));
        _service.setScpdUrl(toScpdUrl(device.getDeviceId(), SERVICE_TYPE));
        _service.setControlUrl(toCtrlUrl(device.getDeviceId(), SERVICE_TYPE));
        _service.setEventSubUrl(toEventUrl(device.getDeviceId(), SERVICE_TYPE));

        {
            Action _GetSessionCapabilities = new Action(ACTION_GetSessionCapabilities);
            // Both OUT arguments of GetSessionCapabilities are strings filled from
            // GetSessionCapabilities_Result.
            _GetSessionCapabilities.addArgument(new Argument(_GetSessionCapabilities_ARG_Capabilities, Argument.Direction.OUT, PROPERTY_SessionCapabilities));
            _GetSessionCapabilities.addArgument(new Argument(_GetSessionCapabilities_ARG_NetInterfaceInfos, Argument.Direction.OUT, PROPERTY_NetInterfaceInfos));
            _service.addAction(_GetSessionCapabilities);
        }
        {
            Action _CreateSession = new Action(ACTION_CreateSession);
            // The IN arguments come before the OUT arguments, in the same order that
            // handle_CreateSession reads and writes them.
            _CreateSession.addArgument(new Argument(_CreateSession_ARG_Capabilities, Argument.Direction.IN, PROPERTY_SessionCapabilities));
            _CreateSession.addArgument(new Argument(_CreateSession_ARG_Direction, Argument.Direction.IN, PROPERTY_A_ARG_TYPE_Direction));
            _CreateSession.addArgument(new Argument(_CreateSession_ARG_PeerSessionId, Argument.Direction.IN, PROPERTY_A_ARG_TYPE_SessionId));
            _CreateSession.addArgument(new Argument(_CreateSession_ARG_SessionId, Argument.Direction.OUT, PROPERTY_A_ARG_TYPE_SessionId));
            _CreateSession.addArgument(new Argument(_CreateSession_ARG_Address, Argument.Direction.OUT, PROPERTY_A_ARG_TYPE_Address));
            _CreateSession.addArgument(new Argument(_CreateSession_ARG_ServiceInstanceIDs, Argument.Direction.OUT, PROPERTY_ServiceInstanceIDs));
            _service.addAction(_CreateSession);
        }
        {
            Action _DestroySession = new Action(ACTION_DestroySession);
            _DestroySession.addArgument(new Argument(_DestroySession_ARG_SessionId, Argument.Direction.IN, PROPERTY_A_ARG_TYPE_SessionId));
            _service.addAction(_DestroySession);
        }
        _service.addProperty(new PropertyDefinition(PROPERTY_SessionCapabilities, DataType.STRING, false));
        _service.addProperty(new PropertyDefinition(PROPERTY_NetInterfaceInfos, DataType.STRING, false));
        _service.addProperty(new PropertyDefinition(PROPERTY_ServiceInstanceIDs, DataType.STRING, false));
        {
            // Direction is limited to the string forms of INPUT and OUTPUT.
            // SessionInfo.Direction.value parses these strings back when a session is created.
            PropertyDefinition _Direction = new PropertyDefinition(PROPERTY_A_ARG_TYPE_Direction, DataType.STRING, false);
            AllowedValueList _DirectionList = new AllowedValueList(DataType.STRING);
            _DirectionList.appendAllowedValue(SessionInfo.Direction.INPUT.toString());
            _DirectionList.appendAllowedValue(SessionInfo.Direction.OUTPUT.toString());
            _Direction.setAllowedValueList(_DirectionList);
            _service.addProperty(_Direction);
        }
        _service.addProperty(new PropertyDefinition(PROPERTY_A_ARG_TYPE_SessionId, DataType.STRING, false));
        _service.addProperty(new PropertyDefinition(PROPERTY_A_ARG_TYPE_Address, DataType.STRING, false));

        // The service is attached only after all its actions and state variables are in place.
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

        // The name is compared with case-sensitive equals; an unknown name gives
        // UPNP_ACTION_NOT_IMPLEMENTED without calling the handler.
        if (action.getAction().getName().equals(ACTION_GetSessionCapabilities)) {
            err = handle_GetSessionCapabilities(action);
        } else if (action.getAction().getName().equals(ACTION_CreateSession)) {
            err = handle_CreateSession(action);
        } else if (action.getAction().getName().equals(ACTION_DestroySession)) {
            err = handle_DestroySession(action);
        } else {
            err = UpnpError.UPNP_ACTION_NOT_IMPLEMENTED;
        }

        return err;
    }

    /**
     * A non-static inner class, so only a SessionManager instance can create it, as the handle
     * methods do. Fields the handler leaves unset stay null.
     */
    public class GetSessionCapabilities_Result {
        public String theCapabilities;
        public String theNetInterfaceInfos;
    }

    public class CreateSession_Result {
        public String theSessionId;
        public String theAddress;
        public String theServiceInstanceIDs;
    }
}
