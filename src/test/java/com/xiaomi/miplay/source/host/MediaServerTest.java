package com.xiaomi.miplay.source.host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.xiaomi.miplay.PhoneLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

/**
 * The handle on the media server's process, which on a phone connects some time after the bind.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

    @Test
    public void startWaitsForTheServiceToConnectAndFailsWhenItNeverDoes() throws Exception {
        PhoneLauncher.awaitAppStarted();
        final MediaServer server = new MediaServer(RuntimeEnvironment.getApplication());
        server.bind();
        // The connection is delivered on the main thread, only once the start below waits.
        FutureTask<Void> start = new FutureTask<>(() -> {
            server.start();
            return null;
        });
        new Thread(start).start();
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        start.get(5, TimeUnit.SECONDS);
        server.stop();
        server.unbind();

        try {
            new MediaServer(RuntimeEnvironment.getApplication()).start();
            fail("started without the service");
        } catch (UpnpException e) {
            assertEquals(UpnpError.INVALID_OPERATION, e.getError());
        }
    }
}
