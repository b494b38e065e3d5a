/*
 * Exercises the Wi-Fi display rows of the device list through the real Activity. Display status is
 * pushed in through ShadowWifiDisplayManager's static fields, and each scan call is recorded in
 * sScans. setUp resets that static state before building the screen. show() pushes a status and
 * drains the main looper, so the rows are rebuilt before any assertion. Rows are found by title,
 * and assertRow checks a row's checked state and summary together.
 */
package com.xiaomi.miplay.wfd;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.preference.TwoStatePreference;
import android.provider.MiuiSettings;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.miplay.PhoneLauncher;
import com.xiaomi.miplay.R;
import com.xiaomi.miplay.UserSteps;
import com.xiaomi.miplay.stubs.ShadowWifiDisplayManager;
import com.xiaomi.miplay.ui.DeviceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The Wi-Fi display rows of the device list screen, driven through the launcher Activity, with
 * the display service played by {@link ShadowWifiDisplayManager}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiDisplayManager.class)
public class WifiDisplaySettingsDelegateTest {

    /**
     * Fixture displays. Judged by the assertions, TV shows as an unremembered row with no summary,
     * and BEDROOM as a remembered row titled by its third argument and marked Unavailable. BUSY
     * shows unchecked and marked In use.
     */
    private static final WifiDisplay TV = new WifiDisplay("02:00:00:00:00:01", "DIRECT-tv", null, true, true, false);
    private static final WifiDisplay BEDROOM = new WifiDisplay("02:00:00:00:00:02", "DIRECT-bedroom", "Bedroom", false, false, true);
    private static final WifiDisplay BUSY = new WifiDisplay("02:00:00:00:00:03", "DIRECT-busy", null, true, false, false);

    private ActivityController<DeviceListActivity> mController;
    private Activity mActivity;

    @Before
    public void setUp() throws InterruptedException {
        // Static fields survive from one test to the next in the same JVM. They are reset before
        // the Activity is built so that a stale status or scan list cannot reach the new screen.
        ShadowWifiDisplayManager.sStatus = new WifiDisplayStatus();
        ShadowWifiDisplayManager.sScans.clear();
        PhoneLauncher.awaitAppStarted();
        mController = Robolectric.buildActivity(DeviceListActivity.class).setup();
        mActivity = mController.get();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The user leaves the screen, so its receivers do not outlive the test.
     */
    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    @Test
    public void twoDisplaysShowTwoRowsAndTappingOneConnectsIt() {
        show(status(TV, BEDROOM));

        // The count is the local phone row plus one row per display in the status, so 1 + 2 = 3.
        assertEquals(3, UserSteps.rows(mActivity).getPreferenceCount()); // with the local row
        assertRow("DIRECT-tv", false, null);
        assertRow("Bedroom", false, "Unavailable");
        tap(row("DIRECT-tv"));
        // runOneTask runs only the first posted task, so the intermediate Connecting summary can
        // be seen. The following idle() then completes the connection.
        shadowOf(getMainLooper()).runOneTask();
        assertRow("DIRECT-tv", true, "Connecting");
        shadowOf(getMainLooper()).idle();
        assertRow("DIRECT-tv", true, "Connected");
    }

    @Test
    public void optionsOfARememberedDisplayRenameAndForgetIt() {
        show(status(TV, BEDROOM));
        assertEquals(View.GONE,
                UserSteps.view(mActivity, row("DIRECT-tv")).findViewById(R.id.right_arrow).getVisibility());

        // Its row may be drawn on a view recycled from a row without an arrow.
        View arrow = row("Bedroom").getView(UserSteps.view(mActivity, row("DIRECT-tv")), null)
                .findViewById(R.id.right_arrow);
        // The Bedroom row is drawn into the view of the TV row, whose arrow is hidden. This checks
        // that getView makes the arrow visible again for a remembered display.
        assertEquals(View.VISIBLE, arrow.getVisibility());
        arrow.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wireless display options", shadowOf(dialog).getTitle().toString());
        EditText name = (EditText) dialog.findViewById(R.id.name);
        assertEquals("Bedroom", name.getText().toString());
        // After the positive button, the row is listed under the new name and is still
        // Unavailable.
        name.setText("Kitchen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertRow("Kitchen", false, "Unavailable");

        UserSteps.view(mActivity, row("Kitchen")).findViewById(R.id.right_arrow).performClick();
        // Judged by what follows, the negative button forgets the display. Since it is also out of
        // range, its row goes away.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Out of range and no longer remembered, it is no longer listed.
        assertEquals(2, UserSteps.rows(mActivity).getPreferenceCount());
        assertRow("DIRECT-tv", false, null);
    }

    @Test
    public void searchItemStopsAndStartsTheScan() {
        // Two clicks give three recorded calls: the screen's own startScan during setUp, then
        // stopScan, then startScan again. So the item toggles the scan.
        shadowOf(mActivity).clickMenuItem(Menu.FIRST);
        shadowOf(mActivity).clickMenuItem(Menu.FIRST);
        assertEquals(Arrays.asList("startScan", "stopScan", "startScan"), ShadowWifiDisplayManager.sScans);
    }

    @Test
    public void onlyTheActiveDisplayIsCheckedAndTappingItOrTheLocalRowDisconnects() {
        // The local row's title comes from the device name MiuiSettings reports, so the row is
        // looked up by that name.
        TwoStatePreference local = row(MiuiSettings.System.getDeviceName(mActivity));
        assertTrue(local.isChecked());

        show(status(TV, BUSY));
        assertRow("DIRECT-busy", false, "In use");

        // Tapping the active row disconnects it; so does tapping the local row.
        for (String disconnect : new String[] {"DIRECT-tv", local.getTitle().toString()}) {
            // Each pass first connects TV, which unchecks the local row. It then taps either the
            // TV row itself or the local row. Both must leave TV unchecked with no summary and
            // check the local row again.
            tap(row("DIRECT-tv"));
            shadowOf(getMainLooper()).idle();
            assertRow("DIRECT-tv", true, "Connected");
            assertFalse(local.isChecked());

            tap(row(disconnect));
            shadowOf(getMainLooper()).idle();
            assertRow("DIRECT-tv", false, null);
            assertTrue(local.isChecked());
        }
    }

    /**
     * The displays in range, none connected.
     */
    private static WifiDisplayStatus status(WifiDisplay... displays) {
        // Only the displays in range vary between tests. The feature is on, no scan is running and
        // nothing is connected.
        return new WifiDisplayStatus(WifiDisplayStatus.FEATURE_STATE_ON, WifiDisplayStatus.SCAN_STATE_NOT_SCANNING,
                WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, null, displays, null);
    }

    private void show(WifiDisplayStatus status) {
        ShadowWifiDisplayManager.setStatus(status);
        shadowOf(getMainLooper()).idle();
    }

    private TwoStatePreference row(String title) {
        return (TwoStatePreference) UserSteps.row(mActivity, title);
    }

    private void assertRow(String title, boolean checked, String summary) {
        TwoStatePreference row = row(title);
        // The title is used as the assertion message, so a failure names the row.
        assertEquals(title, checked, row.isChecked());
        // getSummary returns a CharSequence that may be null, so it is turned into a String or
        // null before comparing.
        assertEquals(title, summary, row.getSummary() == null ? null : row.getSummary().toString());
    }

    private void tap(TwoStatePreference row) {
        UserSteps.tap(mActivity, row);
    }
}
