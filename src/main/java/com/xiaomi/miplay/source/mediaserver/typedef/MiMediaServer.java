/*
 * Builds a UPnP host device from a DeviceConfig and routes each incoming action to one of two
 * service handlers, chosen by the action's service id. The constructor builds the device and fills
 * the handler map, start registers the device with the UpnpManager host with this object as the
 * action handler, and stop unregisters it. onAction only looks up and forwards, and an unknown
 * service id is logged and answered with UPNP_INTERNAL_ERROR.
 */
package com.xiaomi.miplay.source.mediaserver.typedef;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import miui.upnp.manager.UpnpManager;
import miui.upnp.runtime.UpnpActionHandler;
import miui.upnp.manager.handler.UpnpCompletionHandler;
import miui.upnp.manager.host.DeviceConfig;
import miui.upnp.manager.host.ServiceHandler;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.device.urn.DeviceType;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class MiMediaServer implements UpnpActionHandler {

    private static final String TAG = "MiMediaServer";

    public static final DeviceType DEVICE_TYPE = new DeviceType("MiMediaServer", "0.5");

    public static final String ID_MediaProjection = "urn:upnp-org:serviceId:MediaProjection";
    public static final String ID_SessionManager = "urn:upnp-org:serviceId:SessionManager";

    private Device _device;
    /**
     * Keyed by service id, and filled only in the constructor, so both the getters and onAction
     * see exactly these two entries.
     */
    private Map<String, ServiceHandler> _services = new HashMap<>();

    public MiMediaServer(Context ctx, DeviceConfig config) throws UpnpException {
        // If build throws UpnpException, the exception propagates and the handler map is never
        // filled.
        this._device = config.build(ctx, DEVICE_TYPE);
        _services.put(ID_MediaProjection, new MediaProjection(_device));
        _services.put(ID_SessionManager, new SessionManager(_device));
    }

    public String getDeviceId() {
        return _device.getDeviceId();
    }

    public void start(UpnpCompletionHandler handler) throws UpnpException {
        // Passing this as the action handler is what routes the host's incoming actions into
        // onAction.
        UpnpManager.getInstance().getHost().register(_device, handler, this);
    }

    public void stop(UpnpCompletionHandler handler) throws UpnpException {
        UpnpManager.getInstance().getHost().unregister(_device, handler);
    }

    @Override
    public UpnpError onAction(ActionInfo info) {
        // The service id of the action picks the handler, so it must equal one of the two ID
        // constants.
        ServiceHandler handler = _services.get(info.getServiceId());
        if(handler == null) {
            Log.e(TAG, "service not found: "+ info.getServiceId());
            return UpnpError.UPNP_INTERNAL_ERROR;
        }
        return handler.onAction(info);
    }

    public MediaProjection getMediaProjection() {
        // This cast holds because the constructor stored a MediaProjection under this id.
        return (MediaProjection) _services.get(ID_MediaProjection);
    }

    public SessionManager getSessionManager() {
        return (SessionManager) _services.get(ID_SessionManager);
    }


}
