// Stands in for the kernel's ARP cache (/proc/net/arp), which NetUtil reads: the entries are the
// ones the test put. Tests using it instrument miui.upnp.utils.
package com.xiaomi.miplay.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

import miui.upnp.utils.NetUtil;

/**
 * The kernel's ARP cache, which NetUtil reads from /proc/net/arp.
 */
@Implements(NetUtil.class)
public class ArpCache {
    public static final Map<String, String> entries = new HashMap<>();

    @Implementation
    protected static String getMacFromArpCache(String ip) {
        return entries.get(ip);
    }
}
