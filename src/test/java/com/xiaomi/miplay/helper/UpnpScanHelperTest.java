/*
 * Checks that UpnpScanHelper hands control-point events to its listener only through the main
 * looper. An event still queued there when the listener is cleared is dropped.
 */
package com.xiaomi.miplay.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import miui.upnp.manager.ctrlpoint.AbstractDevice;
import miui.upnp.manager.handler.UpnpScanListener;
import miui.upnp.typedef.deviceupdate.DeviceUpdate;

/**
 * The control point's events, passed on to the screen on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpScanHelperTest {

    @Test
    public void eventsStillQueuedWhenTheListenerIsRemovedAreDropped() {
        final List<Object> events = new ArrayList<>();
        UpnpScanHelper helper = new UpnpScanHelper();
        helper.setUpnpScanListener(new UpnpScanListener() {
            @Override
            public void onDeviceFound(AbstractDevice device) {
                events.add(device);
            }

            @Override
            public void onDeviceLost(AbstractDevice device) {
                events.add(device);
            }

            @Override
            public void onDeviceUpdate(DeviceUpdate deviceUpdate) {
                events.add(deviceUpdate);
            }
        });
        // Null arguments are enough because the listener only records them. The main looper has
        // not run yet, so each of the three calls is only queued here.
        helper.onDeviceFound(null);
        helper.onDeviceLost(null);
        helper.onDeviceUpdate(null);
        // The screen stops before the main thread gets to them.
        helper.setUpnpScanListener(null);
        // Runs the three queued events. The empty list then shows that each one was dropped.
        shadowOf(getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }
}
