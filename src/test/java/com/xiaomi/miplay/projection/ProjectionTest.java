/*
 * Each test starts TvStandIn on the loopback LAN and the app, opens DeviceListActivity through an
 * ActivityController, and waits for the phone's own media server. The tests then tap rows and wait
 * with UserSteps.await, checking row summaries and checked states, the TV's transport state and
 * URI, notifications, and the statuses received from PROJECTION_STATUS_CHANGE broadcasts. open
 * sets tv, controller and activity, which the helpers and tearDown use, so every test must call it
 * first.
 */
package com.xiaomi.miplay.projection;

import static com.xiaomi.miplay.UserSteps.await;
import static com.xiaomi.miplay.UserSteps.awaitRow;
import static com.xiaomi.miplay.UserSteps.row;
import static com.xiaomi.miplay.UserSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.support.v4.content.LocalBroadcastManager;

import com.xiaomi.miplay.MediaStatus;
import com.xiaomi.miplay.PhoneLauncher;
import com.xiaomi.miplay.R;
import com.xiaomi.miplay.UserSteps;
import com.xiaomi.miplay.source.mediaserver.impl.MediaProjectionImpl;
import com.xiaomi.miplay.source.mediaserver.typedef.MediaProjection;
import com.xiaomi.miplay.stubs.TvAVTransport;
import com.xiaomi.miplay.stubs.TvStandIn;
import com.xiaomi.miplay.ui.DeviceListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import miui.upnp.session.typedef.SessionCapabilities;
import miui.upnp.typedef.error.UpnpError;

/**
 * Projecting to a TV from the device list, as a user does it, with a TV stand-in on this
 * machine's loopback LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionTest {
    private static final String TV = "Living room TV";

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<MediaStatus> broadcasts = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries a ProjectionStatus; only its media status is kept, in arrival
            // order.
            ProjectionStatus status = intent.getParcelableExtra("com.xiaomi.miplay.PROJECTION_STATUS");
            broadcasts.add(status.getMediaStatus());
        }
    };
    private TvStandIn tv;
    private ActivityController<DeviceListActivity> controller;
    private Activity activity;

    /**
     * The phone started with its device list open, and the TV on the LAN (listed or not yet).
     */
    private void open(SessionCapabilities tvCapabilities, boolean listTv) throws Exception {
        // The TV always starts here, but listing it is optional, so a test can make it visible to
        // the phone later.
        tv = UserSteps.startTv(app, TV, tvCapabilities);
        if (listTv) {
            UserSteps.listTv(tv);
        }
        PhoneLauncher.awaitAppStarted();
        controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        activity = controller.get();
        // Projecting needs the phone's own media server, found like the TV.
        await("local media server", () ->
                ProjectionManager.getInstance().getService().getProjectionStatus().getMediaServer() != null);
        // Registered only after the media server is found, so broadcasts holds only statuses from
        // the test's own taps onward.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter("com.xiaomi.miplay.PROJECTION_STATUS_CHANGE"));
    }

    /**
     * Leaves the screen, which stops the phone's media server, and turns the TV off.
     */
    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        controller.pause().stop().destroy();
        tv.stop();
    }

    private String summary(String title) {
        Preference row = row(activity, title);
        // Null both when no row has this title and when the row has no summary.
        return row == null || row.getSummary() == null ? null : row.getSummary().toString();
    }

    private boolean checked(String title) {
        // Assumes the row exists and is a TwoStatePreference; otherwise this throws.
        return ((TwoStatePreference) row(activity, title)).isChecked();
    }

    private TwoStatePreference localRow() {
        // The phone's own row is taken as the first preference on the screen.
        return (TwoStatePreference) UserSteps.rows(activity).getPreference(0);
    }

    private boolean notificationShown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any notification counts, not only one from projection.
        return !shadowOf(nm).getAllNotifications().isEmpty();
    }

    @Test
    public void tappingTvProjectsVideoSubRowSwitchesToAudioLocalRowStopsBoth() throws Exception {
        open(TvStandIn.WFD_OVER_LAN, true);
        TvAVTransport screen = tv.getTransport();
        Preference tvRow = awaitRow(activity, TV);
        assertFalse(checked(TV));
        assertTrue(localRow().isChecked());

        String starting = app.getString(R.string.media_status_starting);
        synchronized (screen) {
            // The TV answers only once the row has shown Starting.
            tap(activity, tvRow);
            await("Starting", () -> starting.equals(summary(TV)));
        }
        String started = app.getString(R.string.media_status_started);
        await("Started", () -> started.equals(summary(TV)));
        assertTrue(checked(TV));
        assertFalse(localRow().isChecked());
        String video = app.getString(R.string.media_feature_projection);
        assertTrue(checked(video));
        assertEquals("PLAYING", screen.getTransportState());
        assertEquals(MediaProjectionImpl.getInstance().getUri(MediaProjection.MediaType.V_VIDEO), screen.getTransportURI());
        assertTrue(screen.getTransportURI().startsWith("wfd://127.0.0.1:"));
        assertTrue(notificationShown());

        // Unchecking the video sub-row must switch the TV to the audio URI over TCP while it keeps
        // PLAYING and the row stays Started.
        tap(activity, row(activity, video));
        await("audio", () -> screen.getTransportURI().endsWith("/audio;conn=tcp")
                && "PLAYING".equals(screen.getTransportState()) && started.equals(summary(TV)));
        assertFalse(checked(video));

        // Tapping the phone's own row stops everything: the TV stops, the notification goes away,
        // and the video sub-row is removed.
        tap(activity, localRow());
        await("stopped", () -> localRow().isChecked() && "STOPPED".equals(screen.getTransportState())
                && !notificationShown());
        assertFalse(checked(TV));
        assertNull(row(activity, video));
    }

    @Test
    public void tvAlreadyPlayingPhonesStreamIsShownActive() throws Exception {
        // The TV is not listed yet. The phone's stream is started directly and the TV plays it
        // before the phone can see the TV, so listing it reveals a stream that is already running.
        open(TvStandIn.WFD_OVER_LAN, false);
        assertEquals(UpnpError.OK, MediaProjectionImpl.getInstance().onStart(0L));
        assertEquals(UpnpError.OK, tv.getTransport().playUri(
                MediaProjectionImpl.getInstance().getUri(MediaProjection.MediaType.V_VIDEO)));

        UserSteps.listTv(tv);
        String started = app.getString(R.string.media_status_started);
        await("TV shown active", () -> started.equals(summary(TV)) && checked(TV));
        assertFalse(localRow().isChecked());
        assertTrue(checked(app.getString(R.string.media_feature_projection)));

        tap(activity, localRow());
        await("stopped", () -> localRow().isChecked() && "STOPPED".equals(tv.getTransport().getTransportState()));
    }

    @Test
    public void tvStoppingOnItsOwnStopsProjection() throws Exception {
        open(TvStandIn.WFD_OVER_LAN, true);
        tap(activity, awaitRow(activity, TV));
        String started = app.getString(R.string.media_status_started);
        await("projecting", () -> started.equals(summary(TV)) && "PLAYING".equals(tv.getTransport().getTransportState()));

        // The stop comes from the TV side, not from the phone.
        tv.getTransport().stopPlayback();
        await("stopped", () -> localRow().isChecked() && !checked(TV) && !notificationShown());
    }

    @Test
    public void noSharedCapabilityLeavesProjectionStopped() throws Exception {
        // The TV offers only this one capability, which the test expects to share nothing with the
        // phone.
        open(new SessionCapabilities("lan:http:video/*:*"), true);
        tap(activity, awaitRow(activity, TV));
        // Two statuses arrive: first the start, then the Stopped checked at index 1.
        await("start given up", () -> broadcasts.size() == 2);

        assertEquals(MediaStatus.Stopped, broadcasts.get(1));
        assertTrue(localRow().isChecked());
        assertEquals("STOPPED", tv.getTransport().getTransportState());
        assertFalse(notificationShown());
    }

    @Test
    public void phoneWithoutWifiAddressCannotStart() throws Exception {
        open(TvStandIn.WFD_OVER_LAN, true);
        Preference tvRow = awaitRow(activity, TV);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        tap(activity, tvRow);
        await("start given up", () -> broadcasts.size() == 2);

        assertEquals(MediaStatus.Stopped, broadcasts.get(1));
        assertTrue(localRow().isChecked());
        // An empty URI shows the TV was never given anything to play.
        assertEquals("", tv.getTransport().getTransportURI());
        assertFalse(notificationShown());
        // A Stop after the failed Start is answered.
        assertEquals(UpnpError.OK, MediaProjectionImpl.getInstance().onStop(0L));
    }

    @Test
    public void serverLostWhileTheTvAnswersIsClearedBeforeTheNextRequest() throws Exception {
        open(TvStandIn.WFD_OVER_LAN, true);
        // Taken before the taps, so the same service object is checked after the pending start has
        // ended.
        ProjectionManagerService service = ProjectionManager.getInstance().getService();
        String starting = app.getString(R.string.media_status_starting);
        // Holding the transport's monitor keeps the TV from answering, as in the first test, until
        // this block ends.
        synchronized (tv.getTransport()) {
            // While the TV has not answered, the phone's server is lost and the user taps this
            // phone.
            tap(activity, awaitRow(activity, TV));
            await("Starting", () -> starting.equals(summary(TV)));
            service.setMediaServer(null);
            tap(activity, localRow());
        }
        // The cleared server must still be null once the TV has answered and the stop tap has been
        // handled.
        await("server cleared", () -> service.getProjectionStatus().getMediaServer() == null);
    }
}
