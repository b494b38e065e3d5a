package miui.upnp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miui.upnp.session.typedef.NetInterfaceInfo;
import miui.upnp.session.typedef.NetInterfaceInfos;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void interfaceListTextSplitsBackIntoItsEntries() {
        NetInterfaceInfos infos = new NetInterfaceInfos(
                new NetInterfaceInfo("127.0.0.1", "m1", "127.0.0.2", "g1"),
                new NetInterfaceInfo("127.0.0.3", "m2", "127.0.0.4", "g2"));
        NetInterfaceInfos back = new NetInterfaceInfos(infos.toString());
        assertEquals(2, back.size());
        assertEquals("127.0.0.3", back.get(1).getIp());
        assertTrue(new NetInterfaceInfos("").isEmpty());
    }

    @Test
    public void intAddressIsReadLowestByteFirst() {
        assertEquals("127.0.0.1", IpAddress.intToInetAddress(0x0100007F).getHostAddress());
    }
}
