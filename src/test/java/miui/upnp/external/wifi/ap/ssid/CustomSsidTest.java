/*
 * Builds SSIDs for the two MIDROP formats with CustomSsid, parses them back against a fixed BSSID,
 * and checks that a payload with one altered byte is refused. Going by how the tests slice the
 * string, a V1 SSID is a 16-character Base64 head followed by the device name. The head also
 * carries the capabilities, device model and, for V2, the address.
 */
package miui.upnp.external.wifi.ap.ssid;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import miui.upnp.external.base.device.DeviceCapabilities;
import miui.upnp.external.base.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomSsidTest {

    private static final String BSSID = "aa:bb:cc:dd:ee:ff";

    /**
     * A fresh object is built for each call, so parsed capabilities are compared by their toByte
     * value rather than by identity.
     */
    private static DeviceCapabilities caps() {
        DeviceCapabilities caps = new DeviceCapabilities();
        caps.setSupportVideo(true);
        caps.setSupportMirror(true);
        return caps;
    }

    @Test
    public void midropV1RoundTrips() {
        // 14 ASCII bytes plus a 3-byte character exceed the 16 bytes left, so the name stops
        // before that character.
        String ssid = CustomSsid.createMidropV1("ABCDEFGHIJKLMN\u7535\u89c6", "12345", caps(), "678", 6,
                (byte) 7).getSsid();
        // The name starts after the 16-character header. Worked: 14 ASCII bytes plus a 3-byte
        // character make 17 bytes, over the 16 left, so only the 14 letters are kept.
        assertEquals("ABCDEFGHIJKLMN", ssid.substring(16));

        CustomSsid parsed = new CustomSsid();
        assertTrue(parsed.parse(ssid, BSSID));
        assertEquals(DeviceInfo.Type.MIDROP_V1, parsed.getType());
        assertEquals("ABCDEFGHIJKLMN", parsed.getName());
        assertEquals("12345", parsed.getAccount());
        assertEquals("678", parsed.getDeviceId());
        assertEquals(7, parsed.getDeviceModel());
        assertEquals(caps().toByte(), parsed.getCaps().toByte());

        // Five 3-byte characters and one ASCII letter fill the SSID exactly; with no device id
        // the parser derives one from the BSSID's last four bytes.
        ssid = CustomSsid.createMidropV1("\u5ba2\u5385\u7684\u7535\u89c6AB", "1", caps(), null, 6, (byte) 7)
                .getSsid();
        // Worked: 16 header bytes plus 5 × 3 + 1 name bytes make exactly 32. The trailing B does
        // not fit and is dropped.
        assertEquals(32, ssid.getBytes(StandardCharsets.UTF_8).length);
        parsed = new CustomSsid();
        assertTrue(parsed.parse(ssid, BSSID));
        assertEquals("\u5ba2\u5385\u7684\u7535\u89c6A", parsed.getName());
        // String.valueOf on the int literal 0xccddeeff gives its signed value, which is negative.
        // That value comes from the BSSID's last four bytes cc:dd:ee:ff.
        assertEquals(String.valueOf(0xccddeeff), parsed.getDeviceId());
    }

    @Test
    public void midropV2RoundTrips() {
        String ssid = CustomSsid.createMidropV2(BSSID, caps(), (byte) 9).getSsid();

        CustomSsid parsed = new CustomSsid();
        assertTrue(parsed.parse(ssid, BSSID));
        assertEquals(DeviceInfo.Type.MIDROP_V2, parsed.getType());
        // The address is the BSSID as twelve hex digits with its colons removed.
        assertEquals("aabbccddeeff", parsed.getAddress());
        assertEquals(9, parsed.getDeviceModel());
        assertEquals(caps().toByte(), parsed.getCaps().toByte());
    }

    @Test
    public void tamperedChecksumIsRefused() {
        String ssid = CustomSsid.createMidropV2(BSSID, caps(), (byte) 9).getSsid();
        // 16 Base64 characters decode to 12 bytes. Incrementing index 11 changes only the last of
        // them, and re-encoding keeps 16 characters, so the name part still lines up.
        byte[] raw = Base64.getDecoder().decode(ssid.substring(0, 16));
        raw[11]++;
        String tampered = Base64.getEncoder().encodeToString(raw) + ssid.substring(16);

        assertFalse(new CustomSsid().parse(tampered, BSSID));
    }
}
