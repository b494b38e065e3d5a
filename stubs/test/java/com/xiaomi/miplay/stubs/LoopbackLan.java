// Stands in for the phone OS's view of the Wi-Fi network it is on: one connected Wi-Fi network
// whose interface has this machine's loopback address (after a global IPv6 address) and routes
// through a gateway at that same address, so the phone and the TV stand-ins on this machine share
// one LAN.
package com.xiaomi.miplay.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;

import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;

public class LoopbackLan {

    public static void connect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        LinkProperties properties = new LinkProperties();
        properties.setInterfaceName("wlan0");
        // A global IPv6 address is listed first, as on Wi-Fi links that have one.
        properties.addLinkAddress(new LinkAddress("2001:db8:1:2:3:4:5:6/64"));
        properties.addLinkAddress(new LinkAddress(loopback, 8));
        properties.addRoute(new RouteInfo(new IpPrefix("0.0.0.0/0"), loopback));
        shadowOf(cm).setLinkProperties(network, properties);
    }
}
