/*
 * Checks that ProtocolInfo reads a four-field protocol string, exposes its first field as
 * Protocol.HTTP_GET, gives the same text back from toString, and throws InvalidValueException for
 * a string of three fields.
 */
package miui.upnp.support.av.protocolinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import miui.upnp.typedef.exception.InvalidValueException;

import org.junit.Test;

public class ProtocolInfoTest {

    @Test
    public void stringRoundTrips() {
        ProtocolInfo info = new ProtocolInfo("http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520");
        assertEquals(Protocol.HTTP_GET, info.getProtocol());
        assertEquals("http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520", info.toString());
        try {
            new ProtocolInfo("http-get:*:audio/mpeg");
            fail();
        } catch (InvalidValueException expected) {
        }
    }
}
