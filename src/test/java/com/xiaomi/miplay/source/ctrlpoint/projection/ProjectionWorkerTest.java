/*
 * setUp starts and lists a TV, waits for the app, starts the control point and the phone's media
 * server, and registers proxy classes for both device types. It then scans until both a
 * MiMediaServer and a MiMediaRenderer are found. One test drives ProjectionWorker through a serial
 * WorkExecutor. Another calls ProjectionController.doStart against a TV that refuses sessions. A
 * third calls a proxy action that the TV's service lacks.
 */
package com.xiaomi.miplay.source.ctrlpoint.projection;

import static com.xiaomi.miplay.UserSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.xiaomi.miplay.PhoneLauncher;
import com.xiaomi.miplay.UserSteps;
import com.xiaomi.miplay.helper.UpnpScanHelper;
import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiAVTransport;
import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiMediaRenderer;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MediaProjection;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MiMediaServer;
import com.xiaomi.miplay.source.host.MediaServerManager;
import com.xiaomi.miplay.source.mediaserver.typedef.SessionManager;
import com.xiaomi.miplay.stubs.TvAVTransport;
import com.xiaomi.miplay.stubs.TvStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import miui.upnp.manager.UpnpManager;
import miui.upnp.manager.ctrlpoint.AbstractDevice;
import miui.upnp.manager.handler.UpnpScanListener;
import miui.upnp.session.UpnpSessionManager;
import miui.upnp.session.channel.id.LanId;
import miui.upnp.session.typedef.NetInterfaceInfo;
import miui.upnp.session.typedef.NetInterfaceInfosUtil;
import miui.upnp.typedef.deviceclass.DeviceClass;
import miui.upnp.typedef.deviceupdate.DeviceUpdate;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;
import miui.upnp.utils.worker.WorkExecutor;
import miui.upnp.utils.worker.WorkExecutorFactory;

/**
 * Projection jobs and the device proxies, with the phone's media server and a TV stand-in found
 * on the loopback LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionWorkerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final UpnpScanHelper scan = new UpnpScanHelper();
    private TvStandIn tv;
    /**
     * Set by the scan listener's callbacks and read in await conditions and tests; volatile makes
     * each write visible to the reader.
     */
    private volatile MiMediaServer server;
    private volatile MiMediaRenderer renderer;

    @Before
    public void setUp() throws Exception {
        tv = UserSteps.startTv(app, "Bedroom TV", TvStandIn.WFD_OVER_LAN);
        UserSteps.listTv(tv);
        PhoneLauncher.awaitAppStarted();
        UpnpManager.getInstance().getControlPoint().start();
        MediaServerManager.getMediaServer().start();
        // Registering these classes before the scan lets found devices be created as these proxy
        // types, so the listener's instanceof checks can match.
        UpnpManager.getInstance().getClassProvider().addDeviceClass(new DeviceClass(MiMediaServer.DEVICE_TYPE, MiMediaServer.class));
        UpnpManager.getInstance().getClassProvider().addDeviceClass(new DeviceClass(MiMediaRenderer.DEVICE_TYPE, MiMediaRenderer.class));
        scan.setUpnpScanListener(new UpnpScanListener() {
            @Override
            public void onDeviceFound(AbstractDevice device) {
                if (device instanceof MiMediaServer) {
                    // Each newly found device replaces the one kept before it. This is why
                    // renderer later becomes the busy TV's proxy.
                    server = (MiMediaServer) device;
                } else if (device instanceof MiMediaRenderer) {
                    renderer = (MiMediaRenderer) device;
                }
            }

            @Override
            public void onDeviceLost(AbstractDevice device) {
            }

            @Override
            public void onDeviceUpdate(DeviceUpdate deviceUpdate) {
            }
        });
        scan.startScan(Arrays.asList(MiMediaServer.DEVICE_TYPE, MiMediaRenderer.DEVICE_TYPE));
        await("phone and TV found", () -> server != null && renderer != null);
    }

    @After
    public void tearDown() {
        // The scan stops before the TV is turned off.
        scan.stopScan();
        tv.stop();
    }

    @Test
    public void jobsStartTheTvAndANullRendererStopsIt() throws Exception {
        TvAVTransport screen = tv.getTransport();
        // SERIAL runs the jobs one after another in put order, so the stop job cannot overtake the
        // start job.
        WorkExecutor executor = WorkExecutorFactory.create(WorkExecutor.Type.SERIAL);
        executor.addWorker(ProjectionJob.class, new ProjectionWorker(app));
        executor.start();

        // A non-null renderer starts projection; the TV is expected to play a video URI over UDP.
        executor.put(new ProjectionJob(server, renderer, null, MediaProjection.MediaType.V_VIDEO));
        await("TV playing", () -> "PLAYING".equals(screen.getTransportState()));
        assertTrue(screen.getTransportURI().endsWith("/video;conn=udp"));

        // The same job with a null renderer stops the TV, and the TV's session must also be gone.
        executor.put(new ProjectionJob(server, null, null, MediaProjection.MediaType.V_VIDEO));
        await("TV stopped, its session gone", () -> "STOPPED".equals(screen.getTransportState()) && !tv.hasSession());
        executor.stop();
    }

    @Test
    public void tvRefusingSessionEndsThePhonesOwnSession() throws Exception {
        // A TV that turns every session down.
        TvStandIn busy = new TvStandIn(app, UserSteps.freePort(), "Busy TV", TvStandIn.WFD_OVER_LAN) {
            @Override
            public UpnpError onCreateSession(String theCapabilities, String theDirection, String thePeerSessionId,
                                             SessionManager.CreateSession_Result results) {
                return UpnpError.UPNP_ACTION_FAILED;
            }
        };
        busy.start();
        UserSteps.listTv(busy);
        // Waits until the renderer field holds the busy TV's proxy, which replaced the first TV's
        // proxy.
        await("busy TV found", () -> "Busy TV".equals(renderer.device.getFriendlyName()));

        assertFalse(ProjectionController.getInstance().doStart(server, renderer, MediaProjection.MediaType.V_VIDEO));
        busy.stop();
        // The phone's LAN host session, keyed by its id, is gone.
        NetInterfaceInfo lan = NetInterfaceInfosUtil.getNetworkInfos(app).get(0);
        try {
            UpnpSessionManager.getInstance().doDestroySession(LanId.create(LanId.Type.HOST,
                    lan.getGatewayHardwareAddress(), lan.getGatewayAddress(), lan.getIp()).toString());
            fail("the phone's session was left");
        } catch (UpnpException e) {
            // SESSION_DESTROY from a second destroy is taken as proof that doStart already removed
            // the session.
            assertEquals(UpnpError.SESSION_DESTROY, e.getError());
        }
    }

    @Test
    public void proxyCallOnActionTheServiceLacksFailsBeforeSending() {
        try {
            // The TV's transport service has no Pause action, so the call must throw
            // INVALID_OPERATION at once, before any request is sent and before either handler
            // runs.
            renderer.getMiAVTransport().Pause(0L, new MiAVTransport.Pause_CompletedHandler() {
                @Override
                public void onSucceed() {
                    fail("sent");
                }

                @Override
                public void onFailed(UpnpError error) {
                    fail("sent");
                }
            });
            fail("no exception");
        } catch (UpnpException e) {
            assertEquals(UpnpError.INVALID_OPERATION, e.getError());
        }
    }
}
