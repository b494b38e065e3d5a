package com.xiaomi.miplay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xiaomi.miplay.stubs.LoopbackLan;
import com.xiaomi.miplay.stubs.TvStandIn;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import miui.upnp.runtime.impl.UpnpRuntimeImpl;
import miui.upnp.session.typedef.SessionCapabilities;

/**
 * What a user and the phone's surroundings do in a run of the app: a TV on the LAN, the screen's
 * rows, a tap on one.
 */
public class UserSteps {
    private static final long TIMEOUT_MS = 20000;

    /**
     * Starts a TV stand-in on a free port of this machine, on the phone's LAN; listTv makes the
     * phone look for it.
     */
    public static TvStandIn startTv(Context context, String name, SessionCapabilities capabilities) throws Exception {
        LoopbackLan.connect(context);
        TvStandIn tv = new TvStandIn(context, freePort(), name, capabilities);
        tv.start();
        return tv;
    }

    /**
     * A port of this machine that nothing listens on.
     */
    public static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /**
     * Points the control point's hosts setting at the TV.
     */
    public static void listTv(TvStandIn tv) {
        SystemProperties.set(UpnpRuntimeImpl.HOSTS_PROPERTY, tv.getHost());
    }

    /**
     * Runs the main looper until the condition holds; fails after TIMEOUT_MS.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    public static PreferenceScreen rows(Activity activity) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container))
                .getPreferenceScreen();
    }

    /**
     * The row whose title starts with this text, or null.
     */
    public static Preference row(Activity activity, String title) {
        PreferenceScreen screen = rows(activity);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference row = screen.getPreference(i);
            if (row.getTitle() != null && row.getTitle().toString().startsWith(title)) {
                return row;
            }
        }
        return null;
    }

    public static Preference awaitRow(final Activity activity, final String title) throws Exception {
        await("row " + title, () -> row(activity, title) != null);
        return row(activity, title);
    }

    /**
     * Taps the row in the screen's list.
     */
    public static void tap(Activity activity, Preference row) {
        ListView list = list(activity);
        int i = position(list, row);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /**
     * The row's view, as the screen's list shows it.
     */
    public static View view(Activity activity, Preference row) {
        ListView list = list(activity);
        return list.getAdapter().getView(position(list, row), null, list);
    }

    private static ListView list(Activity activity) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container))
                .getListView();
    }

    private static int position(ListView list, Preference row) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == row) {
                return i;
            }
        }
        throw new AssertionError("row not on screen: " + row.getTitle());
    }
}
