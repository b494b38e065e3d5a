/*
 * Opens the device list Activity through Robolectric and checks what the user sees there: the
 * local phone row titled from the global device-name setting, the search menu item, and the prompt
 * to turn Wi-Fi on. The open helper sets the device name, waits for the app to start, builds the
 * Activity through resume and then drains the main looper, so the screen has settled before any
 * test checks it. mController is shared with tearDown, so every test has to assign it.
 */
package com.xiaomi.miplay.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import com.xiaomi.miplay.PhoneLauncher;
import com.xiaomi.miplay.R;
import com.xiaomi.miplay.UpnpApplication;
import com.xiaomi.miplay.UserSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The device list screen as the launcher opens it, after the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private ActivityController<DeviceListActivity> mController;

    /**
     * Order matters here: the name has to be in Settings.Global before setup() builds the screen,
     * because the first row's title is checked against it. idle() then runs the work posted during
     * start, so the checks that follow see its results.
     */
    private DeviceListActivity open() throws InterruptedException {
        Settings.Global.putString(mApp.getContentResolver(), Settings.Global.DEVICE_NAME, "Kitchen phone");
        PhoneLauncher.awaitAppStarted();
        mController = Robolectric.buildActivity(DeviceListActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return mController.get();
    }

    /**
     * Leaves the screen, so its receivers do not answer the app starts of later tests.
     */
    @After
    public void tearDown() {
        // Throws a NullPointerException if a test never assigned mController.
        mController.pause().stop().destroy();
    }

    @Test
    public void screenShowsThisPhoneCheckedAndTheSearchItem() throws InterruptedException {
        DeviceListActivity activity = open();

        PreferenceScreen screen = UserSteps.rows(activity);
        TwoStatePreference local = (TwoStatePreference) screen.getPreference(0);
        assertEquals("Kitchen phone", local.getTitle());
        assertTrue(local.isChecked());
        // The search item is looked up by the id Menu.FIRST. Its title must match the string
        // resource, and it must carry an icon.
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST);
        assertEquals(mApp.getString(R.string.search_for_devices), search.getTitle());
        assertNotNull(search.getIcon());
    }

    @Test
    public void wifiOffAsksToTurnItOnAndWifiOnDoesNot() throws InterruptedException {
        // Going by the dialog and the later isWifiEnabled check, the false argument leaves Wi-Fi
        // off before the screen opens.
        PhoneLauncher.preparePhone(mApp, false);
        open();
        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Clicking the positive button turns Wi-Fi on. idle() lets the posted work finish before
        // the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(wifi.isWifiEnabled());

        // Back on the screen with Wi-Fi on: no new dialog.
        mController.pause().resume();
        shadowOf(getMainLooper()).idle();
        // assertSame against the earlier dialog proves that resuming the screen created no newer
        // AlertDialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tappingThisPhoneBeforeTheAppHasStartedKeepsItChecked() {
        // Skips PhoneLauncher.awaitAppStarted, so the application is still uninitialized, as the
        // next line asserts. The tap must then leave the local row checked.
        mController = Robolectric.buildActivity(DeviceListActivity.class).create().start().resume();
        assertFalse(UpnpApplication.get().isInitialized());
        TwoStatePreference local = (TwoStatePreference) UserSteps.rows(mController.get()).getPreference(0);
        UserSteps.tap(mController.get(), local);
        assertTrue(local.isChecked());
    }
}
