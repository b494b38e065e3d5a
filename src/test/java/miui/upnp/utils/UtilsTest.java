/*
 * Checks that a NetInterfaceInfos built from empty text reports no entries, under Robolectric.
 */
package miui.upnp.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miui.upnp.session.typedef.NetInterfaceInfos;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void emptyInterfaceListTextHasNoEntries() {
        assertTrue(new NetInterfaceInfos("").isEmpty());
    }
}
