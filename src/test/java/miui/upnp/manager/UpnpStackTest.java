/*
 * Starts two UpnpRuntimeImpl instances on free loopback ports. One acts as a phone with a control
 * point; the other acts as a TV hosting a MiMediaServer device whose MediaProjection handler
 * answers with fixed values. Every asynchronous callback turns into a string on one of two queues:
 * calls for completion and invoke handlers, and scans for scan listeners. Tests poll these queues
 * in order, so the sequence of callbacks is checked as well. setUp registers the device and waits
 * for that before any test, and tearDown stops and destroys both runtimes.
 */
package miui.upnp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.os.SystemProperties;

import com.xiaomi.miplay.source.mediaserver.typedef.MediaProjection;
import com.xiaomi.miplay.source.mediaserver.typedef.MiMediaServer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import miui.upnp.manager.ctrlpoint.AbstractDevice;
import miui.upnp.manager.ctrlpoint.UpnpControlPoint;
import miui.upnp.manager.handler.UpnpCompletionHandler;
import miui.upnp.manager.handler.UpnpEventListener;
import miui.upnp.manager.handler.UpnpInvokeCompletionHandler;
import miui.upnp.manager.handler.UpnpScanListener;
import miui.upnp.manager.host.DeviceConfig;
import miui.upnp.manager.host.UpnpHost;
import miui.upnp.runtime.impl.UpnpRuntimeImpl;
import miui.upnp.typedef.datatype.DataType;
import miui.upnp.typedef.device.Action;
import miui.upnp.typedef.device.Argument;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.PropertyChanged;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.device.invocation.ActionInfoCreator;
import miui.upnp.typedef.device.invocation.EventInfoCreator;
import miui.upnp.typedef.device.urn.Urn;
import miui.upnp.typedef.deviceclass.DeviceClass;
import miui.upnp.typedef.deviceupdate.DeviceUpdate;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.property.PropertyDefinition;
import miui.upnp.xmp.buffer.LengthFixed;
import miui.upnp.xmp.extension.iq.Search;
import miui.upnp.xmp.packet.iq.IQ;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Two runtimes on loopback, as a phone and a TV: the TV hosts a MiMediaServer device with the
 * first commit's host-side MediaProjection service, and the phone's control point uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpnpStackTest {
    /**
     * Seconds each poll waits. poll returns null on timeout, so a missing callback shows up as a
     * mismatch against null.
     */
    private static final long WAIT = 10;
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
    private static final List<Urn> TYPES = Arrays.<Urn>asList(MiMediaServer.DEVICE_TYPE);

    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> scans = new LinkedBlockingQueue<>();
    /**
     * Maps the MiMediaServer type to Found, so discovered devices reach the listeners as Found
     * instances.
     */
    private final UpnpClassProvider classes = new UpnpClassProvider();
    private UpnpRuntimeImpl phone;
    private UpnpRuntimeImpl tv;
    private int tvPort;
    private UpnpControlPoint controlPoint;
    private UpnpHost tvHost;
    private Device device;

    /**
     * The class found devices are reported as.
     */
    public static class Found extends AbstractDevice {
        /**
         * Stores the discovered Device in the inherited device field, which the listeners read.
         */
        public static Found create(Device device) {
            Found found = new Found();
            found.device = device;
            return found;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each runtime gets its own free port. The TV's port is kept because findTv, the host list
        // and the raw socket test all connect to it directly.
        phone = open(freePort());
        tvPort = freePort();
        tv = open(tvPort);
        classes.addDeviceClass(new DeviceClass(MiMediaServer.DEVICE_TYPE, Found.class));
        controlPoint = new UpnpControlPoint(phone, classes);
        tvHost = new UpnpHost(tv);
        device = new DeviceConfig().deviceName("TV").build(RuntimeEnvironment.getApplication(), MiMediaServer.DEVICE_TYPE);
        MediaProjection projection = new MediaProjection(device);
        projection.setHandler(new MediaProjection.Handler() {
            @Override
            public UpnpError onGetState(Long instanceId, MediaProjection.GetState_Result results) {
                results.theCurrentState = MediaProjection.State.V_STOPPED;
                return UpnpError.OK;
            }

            @Override
            public UpnpError onGetTransportURI(Long instanceId, MediaProjection.MediaType type,
                                               MediaProjection.GetTransportURI_Result results) {
                // Echoes both arguments into the result so the invoke test can see they crossed
                // the wire. For example, instance 7 with type AUDIO comes back as "uri 7 V_AUDIO".
                results.theCurrentURI = "uri " + instanceId + " " + type;
                return UpnpError.OK;
            }

            @Override
            public UpnpError onStart(Long instanceId) {
                return UpnpError.OK;
            }

            @Override
            public UpnpError onStop(Long instanceId) {
                return UpnpError.OK;
            }
        });
        // Waiting for the registered callback makes sure the device is hosted before any test
        // scans for it.
        tvHost.register(device, completion("registered"), projection);
        assertEquals("registered", poll(calls));
    }

    @After
    public void tearDown() {
        phone.stop();
        phone.destroy();
        tv.stop();
        tv.destroy();
    }

    @Test
    public void scanFindsUpdatesAndLosesDevices() throws Exception {
        // A control point on the TV's own runtime finds the device tagged LOCAL, with no host list
        // set.
        UpnpControlPoint tvControlPoint = new UpnpControlPoint(tv, classes);
        tvControlPoint.startScan(TYPES, completion("scanning"), scanListener());
        assertEquals("scanning", poll(calls));
        assertEquals("found TV [LOCAL] " + LOOPBACK, poll(scans));
        tvControlPoint.stopScan(completion("stopped"));
        assertEquals("stopped", poll(calls));

        // A host that refuses the connection does not keep the next one from being searched.
        SystemProperties.set(UpnpRuntimeImpl.HOSTS_PROPERTY, LOOPBACK + ":" + freePort() + "," + LOOPBACK + ":" + tvPort);
        // The host list names a port with nothing listening first, then the TV. The device must
        // still be found, this time tagged LAN.
        controlPoint.startScan(TYPES, completion("scanning"), scanListener());
        assertEquals("scanning", poll(calls));
        assertEquals("found TV [LAN] " + LOOPBACK, poll(scans));

        // Renaming the hosted device reaches the phone as an update whose text holds the device
        // id, the new name and the address.
        device.setFriendlyName("TV 2");
        assertEquals("update " + device.getDeviceId() + " TV 2 " + LOOPBACK, poll(scans));

        // Unregistering gives both the completion and a lost callback, which carries the updated
        // name.
        tvHost.unregister(device, completion("unregistered"));
        assertEquals("unregistered", poll(calls));
        assertEquals("lost TV 2", poll(scans));
    }

    @Test
    public void actionRoundTripsAndHostErrorsAreReported() throws Exception {
        Service service = findTv().getService(MiMediaServer.ID_MediaProjection);
        ActionInfo info = ActionInfoCreator.create(service, MediaProjection.ACTION_GetTransportURI);
        // setArgumentValue returns whether the value was accepted. The media type goes in as the
        // string AUDIO, and the handler receives it as V_AUDIO.
        assertTrue(info.setArgumentValue(MediaProjection._GetTransportURI_ARG_InstanceID, 7L, Argument.Direction.IN));
        assertTrue(info.setArgumentValue(MediaProjection._GetTransportURI_ARG_CurrentMediaType, "AUDIO", Argument.Direction.IN));
        controlPoint.invoke(info, invokeHandler());
        assertEquals("invoked", poll(calls));
        assertEquals("uri 7 V_AUDIO", info.getResult(MediaProjection._GetTransportURI_ARG_CurrentURI).getCurrentValue());

        // The phone's copy of the service learns an action the TV does not have.
        service.addAction(new Action("Reset"));
        // Only the phone's copy knows this action, so the TV's answer arrives through onFailed as
        // UPNP_ACTION_NOT_IMPLEMENTED.
        controlPoint.invoke(ActionInfoCreator.create(service, "Reset"), invokeHandler());
        assertEquals("failed " + UpnpError.UPNP_ACTION_NOT_IMPLEMENTED, poll(calls));

        // ... and takes the ui4 InstanceID for a string, so the TV gets a value it cannot read.
        service.addProperty(new PropertyDefinition(MediaProjection.PROPERTY_A_ARG_TYPE_InstanceID, DataType.STRING, false));
        info = ActionInfoCreator.create(service, MediaProjection.ACTION_GetState);
        // Since the local definition now says string, "seven" is accepted here. The TV still
        // expects its own type and rejects the value with UPNP_ARGUMENT_VALUE_INVALID.
        assertTrue(info.setArgumentValue(MediaProjection._GetState_ARG_InstanceID, "seven", Argument.Direction.IN));
        controlPoint.invoke(info, invokeHandler());
        assertEquals("failed " + UpnpError.UPNP_ARGUMENT_VALUE_INVALID, poll(calls));
    }

    @Test
    public void eventsReachTheSubscriberUntilTheConnectionCloses() throws Exception {
        Service service = findTv().getService(MiMediaServer.ID_MediaProjection);
        UpnpEventListener listener = new UpnpEventListener() {
            @Override
            public void onSubscriptionExpired(String serviceId) {
                calls.add("expired " + serviceId);
            }

            @Override
            public void onEvent(String serviceId, List<PropertyChanged> changes) {
                for (PropertyChanged change : changes) {
                    calls.add("event " + serviceId + " " + change.getName() + "=" + change.getValue());
                }
            }
        };
        controlPoint.subscribe(service, completion("subscribed"), listener);
        assertEquals("subscribed", poll(calls));
        assertTrue(service.isSubscribed());
        // Subscribing again to an already subscribed service fails with SERVICE_SUBSCRIBED.
        controlPoint.subscribe(service, completion("subscribed"), listener);
        assertEquals("failed " + UpnpError.SERVICE_SUBSCRIBED, poll(calls));

        Service hosted = device.getService(MiMediaServer.ID_MediaProjection);
        // The property is set on the TV's hosted service object, not on the phone's copy.
        // sendEvents then pushes it, and the listener records it as State=STARTED.
        hosted.setPropertyValue(MediaProjection.PROPERTY_State, MediaProjection.State.V_STARTED.getValue());
        tvHost.sendEvents(EventInfoCreator.create(hosted));
        assertEquals("event " + MiMediaServer.ID_MediaProjection + " State=STARTED", poll(calls));

        // Stopping the TV runtime closes the connection. The phone then reports the subscription
        // as expired and, through findTv's listener, the device as lost.
        tv.stop();
        assertEquals("expired " + MiMediaServer.ID_MediaProjection, poll(calls));
        assertEquals("lost TV", poll(scans));
    }

    @Test
    public void frameSplitAcrossReadsIsJoined() throws Exception {
        // Builds a get Search IQ and frames it by hand: the 4-byte length from LengthFixed, then
        // the packet. Writing the frame in 7-byte pieces, each flushed and followed by a pause,
        // makes the TV read it across several reads. Worked: a 30-byte packet gives a 34-byte
        // frame, sent as 7, 7, 7, 7 and 6 bytes.
        Search search = new Search();
        search.setType(IQ.Type.get);
        search.setId("1");
        byte[] packet = search.toBytes();
        try (Socket socket = new Socket(LOOPBACK, tvPort)) {
            OutputStream out = socket.getOutputStream();
            byte[] frame = new byte[packet.length + 4];
            System.arraycopy(LengthFixed.getBytes(packet.length), 0, frame, 0, 4);
            System.arraycopy(packet, 0, frame, 4, packet.length);
            for (int i = 0; i < frame.length; i += 7) {
                out.write(frame, i, Math.min(7, frame.length - i));
                out.flush();
                Thread.sleep(5);
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] length = new byte[4];
            in.readFully(length);
            // The reply's 4-byte prefix is read as a little-endian int, then exactly that many
            // bytes of JSON are read. The first location in its query body must be the device's
            // description path.
            byte[] reply = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()];
            in.readFully(reply);
            String body = new JSONObject(new String(reply, StandardCharsets.UTF_8)).getJSONObject("query").getString("body");
            assertEquals("/" + device.getDeviceId() + "/description.xml", new JSONObject(body).getJSONArray("locations").get(0));
        }
    }

    private Device findTv() throws Exception {
        // Points the phone's runtime at the TV's port only, so the scan reaches it over the
        // network.
        SystemProperties.set(UpnpRuntimeImpl.HOSTS_PROPERTY, LOOPBACK + ":" + tvPort);
        final BlockingQueue<AbstractDevice> found = new LinkedBlockingQueue<>();
        controlPoint.startScan(TYPES, completion("scanning"), new UpnpScanListener() {
            @Override
            public void onDeviceFound(AbstractDevice device) {
                found.add(device);
            }

            @Override
            public void onDeviceLost(AbstractDevice device) {
                scans.add("lost " + device.device.getFriendlyName());
            }

            @Override
            public void onDeviceUpdate(DeviceUpdate deviceUpdate) {
            }
        });
        assertEquals("scanning", poll(calls));
        // If nothing is found within WAIT, poll returns null and reading .device throws a
        // NullPointerException.
        return found.poll(WAIT, TimeUnit.SECONDS).device;
    }

    /**
     * Initializes the runtime with the test application, then starts it, in that order.
     */
    private UpnpRuntimeImpl open(int port) {
        UpnpRuntimeImpl runtime = new UpnpRuntimeImpl(port);
        runtime.initialize(RuntimeEnvironment.getApplication());
        runtime.start();
        return runtime;
    }

    private static int freePort() throws Exception {
        // Asks the system for an unused port and releases it straight away, so a runtime can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String poll(BlockingQueue<String> queue) throws InterruptedException {
        return queue.poll(WAIT, TimeUnit.SECONDS);
    }

    /**
     * On success adds the given name to calls; on failure adds "failed " followed by the error.
     * Tests compare the next entry against either form.
     */
    private UpnpCompletionHandler completion(final String name) {
        return new UpnpCompletionHandler() {
            @Override
            public void onSucceed() {
                calls.add(name);
            }

            @Override
            public void onFailed(UpnpError error) {
                calls.add("failed " + error);
            }
        };
    }

    /**
     * Records "invoked" on success; results are read from the ActionInfo the test passed in.
     */
    private UpnpInvokeCompletionHandler invokeHandler() {
        return new UpnpInvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                calls.add("invoked");
            }

            @Override
            public void onFailed(UpnpError error) {
                calls.add("failed " + error);
            }
        };
    }

    /**
     * Writes "found" with the name, discovery types and address; "lost" with the name; or "update"
     * with the DeviceUpdate's string form, all to scans.
     */
    private UpnpScanListener scanListener() {
        return new UpnpScanListener() {
            @Override
            public void onDeviceFound(AbstractDevice found) {
                scans.add("found " + found.device.getFriendlyName() + " " + found.device.getDiscoveryTypes() + " "
                        + found.device.getAddress());
            }

            @Override
            public void onDeviceLost(AbstractDevice lost) {
                scans.add("lost " + lost.device.getFriendlyName());
            }

            @Override
            public void onDeviceUpdate(DeviceUpdate update) {
                scans.add("update " + update);
            }
        };
    }
}
