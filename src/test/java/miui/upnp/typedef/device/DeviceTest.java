/*
 * Builds a renderer device with a transport service and a session service, wraps it in
 * MiMediaRenderer inside a ProjectionStatus, and writes that to a Parcel and reads it back. The
 * copy must keep the device's type, id, name, address and discovery types, and each service's
 * type, property definitions, allowed values and current values. Each read service must point back
 * to the read device, and an action argument must still accept a value through ActionInfoCreator.
 */
package miui.upnp.typedef.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.xiaomi.miplay.projection.ProjectionStatus;
import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiMediaRenderer;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MediaProjection.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import miui.upnp.typedef.datatype.DataType;
import miui.upnp.typedef.device.invocation.ActionInfo;
import miui.upnp.typedef.device.invocation.ActionInfoCreator;
import miui.upnp.typedef.device.urn.DeviceType;
import miui.upnp.typedef.device.urn.ServiceType;
import miui.upnp.typedef.property.AllowedValueList;
import miui.upnp.typedef.property.PropertyDefinition;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void rendererTravelsInProjectionStatusWithItsServices() {
        // The type is parsed from the renderer's own type string, so MiMediaRenderer.create
        // accepts this device.
        Device tv = new Device(DeviceType.parse(MiMediaRenderer.DEVICE_TYPE.toString()));
        tv.setDeviceId("tv");
        tv.setFriendlyName("TV");
        tv.setAddress("127.0.0.1");
        tv.addDiscoveryType(DiscoveryType.LAN);
        Service avt = new Service(new ServiceType("MiAVTransport", "0.5"));
        avt.setServiceId(MiMediaRenderer.ID_MiAVTransport);
        // The true flag comes back on the copy as isSendEvents.
        PropertyDefinition state = new PropertyDefinition("TransportState", DataType.STRING, true);
        AllowedValueList states = new AllowedValueList(DataType.STRING);
        states.appendAllowedValue("PLAYING");
        states.appendAllowedValue("STOPPED");
        state.setAllowedValueList(states);
        avt.addProperty(state);
        // The Play argument names this ui4 property, which gives the argument its type.
        avt.addProperty(new PropertyDefinition("A_ARG_TYPE_InstanceID", DataType.UI4, false));
        avt.setPropertyValue("TransportState", "PLAYING");
        Action play = new Action("Play");
        play.addArgument(new Argument("InstanceID", Argument.Direction.IN, "A_ARG_TYPE_InstanceID"));
        avt.addAction(play);
        tv.addService(avt);
        Service sessions = new Service(new ServiceType("SessionManager", "0.5"));
        sessions.setServiceId(MiMediaRenderer.ID_SessionManager);
        tv.addService(sessions);
        // create returns null for a device of another type.
        assertNull(MiMediaRenderer.create(new Device(new DeviceType("MiMediaServer", "0.5"))));
        ProjectionStatus status = new ProjectionStatus(null);
        status.setActiveRender(MiMediaRenderer.create(tv), MediaType.V_AUDIO);

        Parcel parcel = Parcel.obtain();
        status.writeToParcel(parcel, 0);
        // Rewinds to the start so the reader sees what was just written.
        parcel.setDataPosition(0);
        MiMediaRenderer copy = ProjectionStatus.CREATOR.createFromParcel(parcel).getActiveRender();
        parcel.recycle();

        assertNotNull(copy.getMiAVTransport());
        Device d = copy.device;
        assertEquals(MiMediaRenderer.DEVICE_TYPE, d.getDeviceType());
        assertEquals("tv", d.getDeviceId());
        assertEquals("TV", d.getFriendlyName());
        assertEquals("127.0.0.1", d.getAddress());
        assertTrue(d.getDiscoveryTypes().contains(DiscoveryType.LAN));
        // Only LAN was added, so LOCAL must not appear on the copy.
        assertFalse(d.getDiscoveryTypes().contains(DiscoveryType.LOCAL));
        Service s = d.getService(MiMediaRenderer.ID_MiAVTransport);
        assertSame(d, s.getDevice());
        assertEquals(new ServiceType("MiAVTransport", "0.5"), s.getServiceType());
        assertEquals("PLAYING", s.getPropertyValue("TransportState"));
        PropertyDefinition def = s.getPropertyDefinition("TransportState");
        assertTrue(def.isSendEvents());
        assertEquals(Arrays.asList("PLAYING", "STOPPED"), def.getAllowedValueList().getAllowedValues());
        ActionInfo ai = ActionInfoCreator.create(s, "Play");
        // Setting a Long on InstanceID succeeds on the copy, so the argument's tie to its ui4
        // property came through the parcel.
        assertTrue(ai.setArgumentValue("InstanceID", 0L, Argument.Direction.IN));
    }
}
