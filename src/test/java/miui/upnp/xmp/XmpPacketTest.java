/*
 * Feeds two malformed peer packets to their parsers. A Notify whose JSON carries only the event
 * namespace must parse to false. A Search IQ whose filters array holds a number instead of text
 * must make IQHelper.getExtensionIQ throw XmpException.
 */
package miui.upnp.xmp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import miui.upnp.xmp.exception.XmpException;
import miui.upnp.xmp.extension.iq.Search;
import miui.upnp.xmp.extension.message.Notify;
import miui.upnp.xmp.packet.iq.IQ;
import miui.upnp.xmp.packet.iq.IQHelper;

/**
 * Packets from a peer that do not parse are refused, not handed on half read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmpPacketTest {

    @Test
    public void eventWithoutItsEventAndSearchWithFiltersThatAreNotTextAreRefused() throws Exception {
        assertFalse(new Notify().parse(null, "{\"ns\":\"urn:bxmp:event\"}"));

        IQ iq = new IQ("1", "get", "{\"name\":\"" + Search.NAME + "\",\"ns\":\"" + Search.NAMESPACE
                + "\",\"body\":{\"filters\":[5]}}", null);
        try {
            IQHelper.getExtensionIQ(Search.class, iq);
            // Reached only if the call returned, so a Search that parses makes the test fail.
            fail("parsed");
        } catch (XmpException expected) {
        }
    }
}
