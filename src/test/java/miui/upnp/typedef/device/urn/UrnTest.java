package miui.upnp.typedef.device.urn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UrnTest {

    private static final String RENDERER = "urn:schemas-upnp-org:device:MiMediaRenderer:0.5";

    @Test
    public void typesHaveTheirUpnpTextAndParseBack() {
        assertEquals(RENDERER, new DeviceType("MiMediaRenderer", "0.5").toString());
        assertEquals("urn:schemas-upnp-org:service:MiAVTransport:0.5",
                new ServiceType("MiAVTransport", "0.5").toString());
        assertEquals(new DeviceType("MiMediaRenderer", "0.5"), DeviceType.parse(RENDERER));
        assertEquals(new ServiceType("MediaProjection", "0.5"),
                ServiceType.parse("urn:schemas-upnp-org:service:MediaProjection:0.5"));
    }

    @Test
    public void textOfAnotherFormParsesToNothing() {
        assertNotEquals(new DeviceType("MiMediaRenderer", "0.5"), new ServiceType("MiMediaRenderer", "0.5"));
        assertNotEquals(new DeviceType("MiMediaRenderer", "0.5"), new DeviceType("MiMediaRenderer", "1"));
        assertNull(ServiceType.parse(RENDERER));
        assertNull(DeviceType.parse("urn:schemas-upnp-org:device:MiMediaRenderer"));
        assertNull(DeviceType.parse("urn:schemas-upnp-org:device:MiMediaRenderer:0.5:x"));
        assertNull(DeviceType.parse(null));
    }
}
