// Stands in for a TV on the same LAN as the phone: a MiMediaRenderer 0.5 with MiAVTransport 0.5
// (TvAVTransport) and SessionManager 0.5, hosted by this project's own UPnP runtime on its own
// port of this machine. As a sink it accepts only output sessions that share one of its
// capabilities and whose peer is a LAN host; it connects on its first network.
package com.xiaomi.miplay.stubs;

import android.content.Context;
import android.util.Log;

import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiMediaRenderer;
import com.xiaomi.miplay.source.mediaserver.typedef.SessionManager;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import miui.upnp.manager.host.DeviceConfig;
import miui.upnp.runtime.UpnpActionHandler;
import miui.upnp.runtime.impl.UpnpRuntimeImpl;
import miui.upnp.session.channel.id.LanId;
import miui.upnp.session.typedef.NetInterfaceInfo;
import miui.upnp.session.typedef.NetInterfaceInfos;
import miui.upnp.session.typedef.NetInterfaceInfosUtil;
import miui.upnp.session.typedef.ServiceInstanceIDs;
import miui.upnp.session.typedef.SessionCapabilities;
import miui.upnp.session.typedef.SessionInfo;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class TvStandIn implements UpnpActionHandler, SessionManager.Handler {
    private static final String TAG = TvStandIn.class.getSimpleName();

    /** A Wi-Fi display sink on the LAN. */
    public static final SessionCapabilities WFD_OVER_LAN =
            new SessionCapabilities("lan:wfd:video/*:*,lan:wfd:audio/*:*");

    private final Context context;
    private final int port;
    private final SessionCapabilities capabilities;
    private final UpnpRuntimeImpl runtime;
    private final Device device;
    private final TvAVTransport transport;
    private final SessionManager sessionManager;
    private final Set<String> sessions = new HashSet<>();

    public TvStandIn(Context context, int port, String name, SessionCapabilities capabilities) throws UpnpException {
        this.context = context;
        this.port = port;
        this.capabilities = capabilities;
        runtime = new UpnpRuntimeImpl(port);
        device = new DeviceConfig().deviceName(name).modelName("TV").manufacturer("TV maker")
                .build(context, MiMediaRenderer.DEVICE_TYPE);
        transport = new TvAVTransport(device, runtime);
        sessionManager = new SessionManager(device);
        sessionManager.setHandler(this);
    }

    /**
     * Serves the TV on its port.
     */
    public void start() throws UpnpException {
        runtime.initialize(context);
        runtime.start();
        runtime.register(device, this);
    }

    public void stop() {
        transport.stopPlayback();
        runtime.stop();
        runtime.destroy();
    }

    /**
     * host:port, as the control point's hosts setting names it.
     */
    public String getHost() {
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    }

    public synchronized boolean hasSession() {
        return !sessions.isEmpty();
    }

    public TvAVTransport getTransport() {
        return transport;
    }

    @Override
    public UpnpError onAction(ActionInfo info) {
        return info.getServiceId().equals(MiMediaRenderer.ID_MiAVTransport)
                ? transport.onAction(info) : sessionManager.onAction(info);
    }

    /**
     * The TV's network, which is this machine's.
     */
    private NetInterfaceInfos getNetworkInfos() throws UpnpException {
        return NetInterfaceInfosUtil.getNetworkInfos(context);
    }

    @Override
    public UpnpError onGetSessionCapabilities(SessionManager.GetSessionCapabilities_Result results) {
        try {
            results.theNetInterfaceInfos = getNetworkInfos().toString();
        } catch (UpnpException e) {
            return UpnpError.UPNP_ACTION_FAILED;
        }
        results.theCapabilities = capabilities.toString();
        return UpnpError.OK;
    }

    @Override
    public synchronized UpnpError onCreateSession(String theCapabilities, String theDirection, String thePeerSessionId,
                                                  SessionManager.CreateSession_Result results) {
        if (SessionInfo.Direction.value(theDirection) != SessionInfo.Direction.OUTPUT
                || capabilities.getIntersection(new SessionCapabilities(theCapabilities)).isEmpty()) {
            Log.i(TAG, "refused session: " + theDirection + " " + theCapabilities);
            return UpnpError.UPNP_ACTION_FAILED;
        }
        try {
            NetInterfaceInfos infos = getNetworkInfos();
            if (LanId.parse(thePeerSessionId).getType() == LanId.Type.HOST && !infos.isEmpty()) {
                NetInterfaceInfo info = infos.get(0);
                ServiceInstanceIDs ids = new ServiceInstanceIDs();
                ids.set(MiMediaRenderer.ID_MiAVTransport, 0);
                results.theSessionId = LanId.create(LanId.Type.CONNECTOR, info.getGatewayHardwareAddress(),
                        info.getGatewayAddress(), info.getIp()).toString();
                results.theAddress = info.getIp();
                results.theServiceInstanceIDs = ids.toString();
                sessions.add(results.theSessionId);
                return UpnpError.OK;
            }
        } catch (UpnpException e) {
            Log.i(TAG, "refused session: " + e.getMessage());
        }
        return UpnpError.UPNP_ACTION_FAILED;
    }

    @Override
    public synchronized UpnpError onDestroySession(String theSessionId) {
        return sessions.remove(theSessionId) ? UpnpError.OK : UpnpError.UPNP_ACTION_FAILED;
    }
}
