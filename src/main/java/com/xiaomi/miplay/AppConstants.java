/*
 * Intent action and extra names this app broadcasts to report projection status changes and the
 * UPnP stack starting or stopping.
 */
package com.xiaomi.miplay;

public class AppConstants {

    public static final String ACTION_PROJECTION_STATUS_CHANGE = "com.xiaomi.miplay.PROJECTION_STATUS_CHANGE";
    public static final String EXTRA_PROJECTION_STATUS = "com.xiaomi.miplay.PROJECTION_STATUS";

    public static final String ACTION_UPNP_STARTED = "com.xiaomi.upnp.action.UPNP_STARTED";
    public static final String ACTION_UPNP_STOPPED = "com.xiaomi.upnp.action.UPNP_STOPED";
}
