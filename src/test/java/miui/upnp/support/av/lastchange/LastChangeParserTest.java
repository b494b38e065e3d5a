/*
 * Checks that LastChangeParser files each variable's val attribute under the val of its enclosing
 * InstanceID, giving a map from instance id to variable name to value, and that a document whose
 * root is not Event yields null.
 */
package miui.upnp.support.av.lastchange;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LastChangeParserTest {

    @Test
    public void parsesEachInstance() {
        LastChange lastChange = LastChangeParser.parse(
                "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\">"
                        + "<InstanceID val=\"0\"><TransportState val=\"PLAYING\"/>"
                        + "<AVTransportURI val=\"wfd://127.0.0.1:7236/video\"/></InstanceID>"
                        + "<InstanceID val=\"1\"><TransportState val=\"STOPPED\"/></InstanceID></Event>");

        // Two InstanceID elements give two keys, "0" and "1"; instance 0 keeps both its variables.
        assertEquals(2, lastChange.getChangedMap().size());
        assertEquals("PLAYING", lastChange.getChangedMap().get("0").get("TransportState"));
        assertEquals("wfd://127.0.0.1:7236/video", lastChange.getChangedMap().get("0").get("AVTransportURI"));
        assertEquals("STOPPED", lastChange.getChangedMap().get("1").get("TransportState"));
        assertNull(LastChangeParser.parse("<propertyset/>"));
    }
}
