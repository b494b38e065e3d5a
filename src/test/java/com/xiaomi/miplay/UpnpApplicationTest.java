/*
 * Checks the application's whole life in one test. Starting it sends exactly one local
 * ACTION_UPNP_STARTED broadcast. Its onTerminate then sends ACTION_UPNP_STOPPED, unbinds the media
 * server and drops the projection service. Opening ProjectionManager afterwards binds the service
 * again.
 */
package com.xiaomi.miplay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.xiaomi.miplay.projection.ProjectionManager;
import com.xiaomi.miplay.source.host.MediaServerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start and end: UpnpApplication opens the stack and the main process's managers, then
 * its real onTerminate closes them.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpApplicationTest {

    @Test
    public void startBroadcastsStartedAndTerminateClosesAndBroadcastsStopped() throws Exception {
        final List<String> broadcasts = new ArrayList<>();
        // One filter for both actions puts both broadcasts into a single list, so their order can
        // be asserted.
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_UPNP_STARTED);
        filter.addAction(AppConstants.ACTION_UPNP_STOPPED);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Registered before waiting for the start, so the started broadcast cannot be sent before
        // the receiver exists.
        broadcastManager.registerReceiver(receiver, filter);
        PhoneLauncher.awaitAppStarted();
        // LocalBroadcastManager delivers through the main looper, so the looper must be idled
        // before the list is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(AppConstants.ACTION_UPNP_STARTED), broadcasts);

        UpnpApplication.get().onTerminate();
        // At most 500 rounds of 20 ms, about 10 s, ending early once both broadcasts have arrived.
        for (int i = 0; i < 500 && broadcasts.size() < 2; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        broadcastManager.unregisterReceiver(receiver);
        assertEquals(Arrays.asList(AppConstants.ACTION_UPNP_STARTED, AppConstants.ACTION_UPNP_STOPPED), broadcasts);
        assertFalse(MediaServerManager.getMediaServer().isBound());
        // getService is expected to throw a RuntimeException while no projection service is bound.
        try {
            ProjectionManager.getInstance().getService();
            fail("projection service still bound");
        } catch (RuntimeException expected) {
        }

        // Opened again, it binds again.
        ProjectionManager.getInstance().open(RuntimeEnvironment.getApplication());
        // Idling lets the bind complete on the main looper before getService is called.
        shadowOf(getMainLooper()).idle();
        assertNotNull(ProjectionManager.getInstance().getService());
    }
}
