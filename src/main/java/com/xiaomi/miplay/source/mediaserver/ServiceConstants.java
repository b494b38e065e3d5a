/*
 * Intent actions and boolean extra keys for the in-process local broadcasts. Projection status
 * switches the foreground state, and a false device status lets MediaServerService stop itself.
 */
package com.xiaomi.miplay.source.mediaserver;

public class ServiceConstants {
    public static final String ACTION_PROJECTION_STATUS_CHANGE =
        "com.xiaomi.miplay.mediaserver.PROJECTION_STATUS_CHANGE";
    public static final String EXTRA_PROJECTION_STATUS =
        "com.xiaomi.miplay.mediaserver.PROJECTION_STATUS";

    public static final String ACTION_DEVICE_STATUS_CHANGE =
        "com.xiaomi.miplay.DEVICE_STATUS_CHANGE";
    public static final String EXTRA_DEVICE_STATUS =
        "com.xiaomi.miplay.DEVICE_STATUS";
}
