/*
 * Uses a media server device and its MediaProjection to check ActionInfo argument rules and
 * EventInfo contents. setUp builds the device from MiMediaServer.DEVICE_TYPE, which has services
 * right after construction, and keeps the first one; projection's setters change that service.
 * setArgumentValue must refuse a wrong name, direction or Java type, and an event must list only
 * properties that changed and send events.
 */
package miui.upnp.typedef.device.invocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.miplay.source.mediaserver.typedef.MediaProjection;
import com.xiaomi.miplay.source.mediaserver.typedef.MiMediaServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miui.upnp.typedef.device.Argument.Direction;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.Service;

@RunWith(RobolectricTestRunner.class)
public class ActionInfoTest {

    private static final String URI = "wfd://127.0.0.1:7236/video";

    private MediaProjection projection;
    private Service service;

    @Before
    public void setUp() throws Exception {
        Device device = new Device(MiMediaServer.DEVICE_TYPE);
        device.setDeviceId("phone");
        projection = new MediaProjection(device);
        service = device.getServices().iterator().next();
    }

    @Test
    public void argumentsOfAnotherNameDirectionOrTypeAreRefused() {
        // The service has no Play action, so create returns null.
        assertNull(ActionInfoCreator.create(service, "Play"));
        ActionInfo ai = ActionInfoCreator.create(service, MediaProjection.ACTION_GetState);
        assertNull(ai.getResult("CurrentState"));

        // No argument is named Speed, and CurrentState is not an in argument.
        assertFalse(ai.setArgumentValue("Speed", 1L, Direction.IN));
        assertFalse(ai.setArgumentValue("CurrentState", "STARTED", Direction.IN));
        assertFalse(ai.setArgumentValue("InstanceID", 0L, Direction.OUT));
        // InstanceID is ui4, so an Integer is refused and only a Long in range is taken; -1 is
        // below that range.
        assertFalse(ai.setArgumentValue("InstanceID", 0, Direction.IN));
        assertFalse(ai.setArgumentValue("InstanceID", -1L, Direction.IN));
        // The refused calls stored nothing.
        assertNull(ai.getArgumentValue("InstanceID"));
        // An in argument is no result.
        assertTrue(ai.setArgumentValue("InstanceID", 0L, Direction.IN));
        assertNull(ai.getResult("InstanceID"));
    }

    @Test
    public void eventCarriesOnlyChangedEventedProperties() {
        projection.setState(MediaProjection.State.V_STARTED);
        // The URI changes too, but the event below holds only State, so this property does not
        // send events.
        projection.setAVTransportURI(URI);
        assertTrue(service.isPropertyChanged());

        EventInfo event = EventInfoCreator.create(service);
        assertEquals(1, event.getProperties().size());
        assertEquals(MediaProjection.PROPERTY_State, event.getProperties().get(0).getDefinition().getName());
        assertEquals("STARTED", event.getProperties().get(0).getCurrentValue());

        // cleanPropertyState clears the change flags; setting the same state again counts as no
        // change, so the next event is empty.
        service.cleanPropertyState();
        projection.setState(MediaProjection.State.V_STARTED);
        assertFalse(service.isPropertyChanged());
        assertEquals(0, EventInfoCreator.create(service).getProperties().size());
    }
}
