package com.xiaomi.miplay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.Menu;

import com.xiaomi.miplay.projection.ProjectionManager;
import com.xiaomi.miplay.source.mediaserver.MediaServerServiceImpl;
import com.xiaomi.miplay.source.mediaserver.impl.MediaProjectionImpl;
import com.xiaomi.miplay.stubs.TvStandIn;
import com.xiaomi.miplay.ui.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The start command (mvn -B test -Dtest=PhoneLauncher): the phone's part only (Phone: Wi-Fi, and
 * the app's services bound for real), then the app as a phone starts it: the Application, then the
 * launcher Activity; prints the screen's rows and menu. A TV stand-in is started on this machine
 * and the hosts setting pointed at it; once its row shows, it is tapped and the rows are printed
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {
    private static final String TV = "Living room TV";

    /**
     * The app's Application as a phone runs it (robolectric.properties makes it the tests' app). Each
     * start is a new process: the app's singletons left by an earlier test are dropped; Wi-Fi is
     * on, with this machine's loopback address, before the app starts; the app's services are
     * bound for real. Its end, onTerminate (which a phone never calls; Robolectric does after every
     * test), lets the app's running tasks finish instead of closing the app.
     */
    public static class Phone extends Application {
        @Override
        public void onCreate() {
            System.setProperty("robolectric.bindRealServices", "true");
            for (Class<?> singleton : new Class<?>[] {ProjectionManager.class, MediaServerServiceImpl.class,
                    MediaProjectionImpl.class}) {
                for (Field field : singleton.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                        field.setAccessible(true);
                        try {
                            field.set(null, null);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            preparePhone(this, true);
            super.onCreate();
        }

        @Override
        public void onTerminate() {
            FutureTask<Void> runningTasks = new FutureTask<>(() -> { }, null);
            AsyncTask.SERIAL_EXECUTOR.execute(runningTasks);
            try {
                runningTasks.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.w("Phone", "the app's tasks are still running", e);
            }
        }
    }

    @Test
    public void run() throws Exception {
        TvStandIn tv = UserSteps.startTv(RuntimeEnvironment.getApplication(), TV, TvStandIn.WFD_OVER_LAN);
        UserSteps.listTv(tv);
        awaitAppStarted();
        Activity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        printScreen(activity);

        // The TV row, once the phone's own media server is found too; tapping it projects.
        UserSteps.await("the TV and this phone's media server", () -> UserSteps.row(activity, TV) != null
                && ProjectionManager.getInstance().getService().getProjectionStatus().getMediaServer() != null);
        printScreen(activity);
        UserSteps.tap(activity, UserSteps.row(activity, TV));
        String started = activity.getString(R.string.media_status_started);
        UserSteps.await("projecting", () -> started.equals(String.valueOf(UserSteps.row(activity, TV).getSummary())));
        printScreen(activity);
        System.out.println("TV: " + tv.getTransport().getTransportState() + " " + tv.getTransport().getTransportURI());
        tv.stop();
    }

    /**
     * Wi-Fi on or off, connected with this machine's loopback address.
     */
    public static void preparePhone(Context context, boolean wifiOn) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(wifiOn);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(loopback);
        shadowOf(wifi).setConnectionInfo(info);
        // DhcpInfo holds IPv4 addresses as ints, first byte lowest.
        byte[] b = loopback.getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
        dhcp.gateway = dhcp.ipAddress;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /**
     * Runs the main looper until UpnpApplication reports its start done (at most 10 s).
     */
    public static void awaitAppStarted() throws InterruptedException {
        for (int i = 0; i < 500 && !UpnpApplication.get().isInitialized(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the app did not start", UpnpApplication.get().isInitialized());
    }

    /**
     * Prints the rows in screen order ([x] checked, title, summary) and the menu items.
     */
    public static void printScreen(Activity activity) {
        PreferenceScreen screen = UserSteps.rows(activity);
        List<Preference> rows = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            rows.add(screen.getPreference(i));
        }
        Collections.sort(rows);
        System.out.println("== " + activity.getActionBar().getTitle());
        for (Preference row : rows) {
            boolean checked = row instanceof TwoStatePreference && ((TwoStatePreference) row).isChecked();
            System.out.println((checked ? "  [x] " : "  [ ] ") + row.getTitle()
                    + (row.getSummary() != null ? "  -  " + row.getSummary() : ""));
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("  menu: " + menu.getItem(i).getTitle());
        }
    }
}
