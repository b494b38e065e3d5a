/*
 * Sends the capability query, session creation and session destruction actions to a device's
 * SessionManager service through the shared control point, and reports each answer on the caller's
 * handler. Problems found before sending, an unknown action name or a rejected input argument, are
 * thrown at once as UpnpException. Later failures, including a missing or unparsable result,
 * arrive through onFailed. Nothing is kept between calls besides the wrapped service.
 */
package com.xiaomi.miplay.source.ctrlpoint.typedef.renderer;

import android.util.Log;

import miui.upnp.manager.UpnpManager;
import miui.upnp.manager.ctrlpoint.AbstractService;
import miui.upnp.manager.handler.UpnpInvokeCompletionHandler;
import miui.upnp.session.typedef.NetInterfaceInfos;
import miui.upnp.session.typedef.ServiceInstanceIDs;
import miui.upnp.session.typedef.SessionCapabilities;
import miui.upnp.session.typedef.SessionInfo;
import miui.upnp.typedef.device.Argument;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.device.invocation.ActionInfoCreator;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.typedef.property.Property;

/**
 * Client-side proxy for the SessionManager service, which both the media server and the
 * renderer host. Capabilities, interface infos and instance ids travel as text and are converted
 * to their session types here.
 */
public class SessionManager extends AbstractService {
    private static final String TAG = "SessionManager";

    /**
     * ActionInfoCreator.create looks the action up by these names; when it returns null, the
     * method throws INVALID_OPERATION before anything is sent.
     */
    public static final String ACTION_GetSessionCapabilities = "GetSessionCapabilities";
    public static final String ACTION_CreateSession = "CreateSession";
    public static final String ACTION_DestroySession = "DestroySession";

    /**
     * Argument names are used both to fill inputs and to read results. "Capabilities" is a result
     * of GetSessionCapabilities and an input of CreateSession.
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

    public SessionManager(Service service) {
        super(service);
    }

    public interface GetSessionCapabilities_CompletedHandler {
        void onSucceed(SessionCapabilities capabilities, NetInterfaceInfos netInterfaceInfos);
        void onFailed(UpnpError error);
    }

    public void GetSessionCapabilities(final GetSessionCapabilities_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_GetSessionCapabilities);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                // Both result properties must be present. If either is missing, the handler gets
                // UPNP_ARGUMENT_VALUE_INVALID instead of a partial answer.
                Property pCapabilities = invocation.getResult(_GetSessionCapabilities_ARG_Capabilities);
                Property pNetInterfaceInfos = invocation.getResult(_GetSessionCapabilities_ARG_NetInterfaceInfos);
                if (pCapabilities == null || pNetInterfaceInfos == null) {
                    Log.d(TAG, "GetSessionCapabilities: result not found");
                    handler.onFailed(UpnpError.UPNP_ARGUMENT_VALUE_INVALID);
                } else {
                    // Each raw value is cast to String and given to the type's constructor, which
                    // builds the object from that text.
                    handler.onSucceed(
                            new SessionCapabilities((String) pCapabilities.getCurrentValue()),
                            new NetInterfaceInfos((String) pNetInterfaceInfos.getCurrentValue()));
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    public interface CreateSession_CompletedHandler {
        void onSucceed(String sessionId, String address, ServiceInstanceIDs serviceInstanceIDs);
        void onFailed(UpnpError error);
    }

    /**
     * Capabilities and Direction are sent as their toString text and PeerSessionId as given. Any
     * setArgumentValue that returns false throws INVALID_ARGUMENT before invoke, so nothing is
     * sent for a bad argument.
     */
    public void CreateSession(SessionCapabilities Capabilities, SessionInfo.Direction Direction, String PeerSessionId, final CreateSession_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_CreateSession);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_CreateSession_ARG_Capabilities, Capabilities.toString(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_CreateSession_ARG_Direction, Direction.toString(), Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        if (!action.setArgumentValue(_CreateSession_ARG_PeerSessionId, PeerSessionId, Argument.Direction.IN)) {
            throw new UpnpException(UpnpError.INVALID_ARGUMENT);
        }

        UpnpManager.getInstance().getControlPoint().invoke(action, new UpnpInvokeCompletionHandler() {
            public void onSucceed(ActionInfo invocation) {
                Property pSessionId = invocation.getResult(_CreateSession_ARG_SessionId);
                Property pAddress = invocation.getResult(_CreateSession_ARG_Address);
                Property pServiceInstanceIDs = invocation.getResult(_CreateSession_ARG_ServiceInstanceIDs);
                // Created before the check so that parse can fill it; a parse that returns false
                // is handled like a missing result.
                ServiceInstanceIDs ids = new ServiceInstanceIDs();
                if (pSessionId == null || pAddress == null || pServiceInstanceIDs == null
                        || !ids.parse((String) pServiceInstanceIDs.getCurrentValue())) {
                    Log.d(TAG, "CreateSession: result not found");
                    handler.onFailed(UpnpError.UPNP_ARGUMENT_VALUE_INVALID);
                } else {
                    // The address is passed on as raw text, and ids is the instance-id table that
                    // parse filled above.
                    handler.onSucceed((String) pSessionId.getCurrentValue(), (String) pAddress.getCurrentValue(), ids);
                }
            }

            public void onFailed(UpnpError error) {
                handler.onFailed(error);
            }
        });
    }

    public interface DestroySession_CompletedHandler {
        void onSucceed();
        void onFailed(UpnpError error);
    }

    /**
     * The answer carries no results, so success only reports that the device accepted the session
     * id.
     */
    public void DestroySession(String SessionId, final DestroySession_CompletedHandler handler) throws UpnpException {
        ActionInfo action = ActionInfoCreator.create(this.service, ACTION_DestroySession);
        if (action == null) {
            throw new UpnpException(UpnpError.INVALID_OPERATION, "action not found");
        }

        if (!action.setArgumentValue(_DestroySession_ARG_SessionId, SessionId, Argument.Direction.IN)) {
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
}
