/*
 * Shows Wi-Fi displays from the framework's DisplayManager as rows in the fragment's preference
 * screen. The fragment must pass on its lifecycle calls. onCreate fetches the DisplayManager that
 * every other method needs. onStart registers for the status broadcast and pushes the current
 * status, and onStop unregisters. Every status, whether from the broadcast or from onStart, goes
 * through update. update stores it in mWifiDisplayStatus, rebuilds the rows and then calls the
 * listener. Each row reads the stored status when it is built and again when it is clicked.
 */
package com.xiaomi.miplay.wfd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.os.Bundle;
import android.preference.PreferenceGroup;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.miplay.R;
import com.xiaomi.miplay.helper.Utils;
import com.xiaomi.miplay.ui.widget.RadioButtonWithArrow;

import miui.preference.PreferenceFragment;

/**
 * Lists the Wi-Fi displays of the framework's display service in the fragment's screen, beside
 * the UPnP devices: connects, disconnects, renames and forgets them, and reports every status
 * change to one listener.
 */
public class WifiDisplaySettingsDelegate {
    private static final String TAG = WifiDisplaySettingsDelegate.class.getSimpleName();

    /**
     * All display rows share this key, so update can remove the old rows by it before adding new
     * ones.
     */
    private static final String KEY_TYPE_WFD = "key_type_wfd";

    /**
     * Told of every Wi-Fi display status, on the main thread.
     */
    public interface OnWifiDisplayUpdateListener {
        void onWifiDisplayUpdate(WifiDisplayStatus status);
    }

    private final PreferenceFragment mFragment;
    /**
     * May be null; update checks before calling it.
     */
    private OnWifiDisplayUpdateListener mListener;
    private DisplayManager mDisplayManager;
    /**
     * The latest status passed to update. The row constructor and row clicks read it.
     */
    private WifiDisplayStatus mWifiDisplayStatus;

    /**
     * Receives status broadcasts only while registered between onStart and onStop.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiDisplayStatus status = intent.getParcelableExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS);
            update(status);
        }
    };

    public WifiDisplaySettingsDelegate(PreferenceFragment fragment) {
        mFragment = fragment;
    }

    public void setOnWifiDisplayUpdateListener(OnWifiDisplayUpdateListener listener) {
        mListener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Must run before onStart and the scan and connect methods, which all use mDisplayManager.
        mDisplayManager = (DisplayManager) mFragment.getActivity().getSystemService(Context.DISPLAY_SERVICE);
    }

    /**
     * Follows the status broadcast until onStop, starting from the current status.
     */
    public void onStart() {
        mFragment.getActivity().registerReceiver(mReceiver,
                new IntentFilter(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED));
        // Pushes the current status at once, so the list is filled without waiting for the first
        // broadcast.
        update(mDisplayManager.getWifiDisplayStatus());
    }

    public void onStop() {
        // Must be paired with an earlier onStart, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mFragment.getActivity().unregisterReceiver(mReceiver);
    }

    public void startScan() {
        Log.d(TAG, "startScan()");
        mDisplayManager.startWifiDisplayScan();
    }

    public void stopScan() {
        Log.d(TAG, "stopScan()");
        mDisplayManager.stopWifiDisplayScan();
    }

    /**
     * Disconnects the active display, if any.
     */
    public void disconnectAll() {
        mDisplayManager.disconnectWifiDisplay();
    }

    /**
     * Replaces the display rows with one per display of the status, then tells the listener.
     */
    private void update(WifiDisplayStatus status) {
        Log.d(TAG, "update: " + status);
        // Assigned before the rows are built, because the WifiDisplayPreference constructor reads
        // it.
        mWifiDisplayStatus = status;

        PreferenceGroup group = mFragment.getPreferenceScreen();
        // The old display rows are removed by their shared key first, so a display that has
        // disappeared loses its row.
        Utils.removePreferenceByKey(group, KEY_TYPE_WFD);
        // One new row per display, added in the order the status lists them.
        for (WifiDisplay display : status.getDisplays()) {
            group.addPreference(new WifiDisplayPreference(mFragment.getActivity(), display));
        }

        if (mListener != null) {
            mListener.onWifiDisplayUpdate(status);
        }
    }

    /**
     * Options of a remembered display: Done renames it to the name field, Forget forgets it.
     */
    private void showOptionsDialog(final WifiDisplay display) {
        Activity activity = mFragment.getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.wifi_display_options, null);
        final EditText nameEditText = (EditText) view.findViewById(R.id.name);
        // The field is prefilled with the current friendly name, so pressing Done without editing
        // renames the display to the same name.
        nameEditText.setText(display.getFriendlyDisplayName());

        new AlertDialog.Builder(activity)
                .setTitle(R.string.wifi_display_options_title)
                .setView(view)
                .setPositiveButton(R.string.wifi_display_options_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The display is renamed by its device address, using the field's text at
                        // the moment of the click.
                        mDisplayManager.renameWifiDisplay(display.getDeviceAddress(),
                                nameEditText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.wifi_display_options_forget, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDisplayManager.forgetWifiDisplay(display.getDeviceAddress());
                    }
                })
                .show();
    }

    /**
     * One display: checked while it is the active one, its state as summary, and an arrow to the
     * options dialog when the display is remembered.
     */
    private class WifiDisplayPreference extends RadioButtonWithArrow {

        private final WifiDisplay mDisplay;

        public WifiDisplayPreference(Context context, final WifiDisplay display) {
            super(context);
            mDisplay = display;
            // Rows are not persisted, since they are rebuilt on every update.
            setPersistent(false);
            setKey(KEY_TYPE_WFD);
            setTitle(display.getFriendlyDisplayName());

            // The row is active only if its display equals the status's active display.
            boolean active = display.equals(mWifiDisplayStatus.getActiveDisplay());
            setChecked(active);
            if (active) {
                // DISPLAY_STATE_CONNECTED shows connected; every other state of the active display
                // shows connecting.
                setSummary(mWifiDisplayStatus.getActiveDisplayState() == WifiDisplayStatus.DISPLAY_STATE_CONNECTED
                        ? R.string.wifi_display_status_connected : R.string.wifi_display_status_connecting);
            } else if (!display.isAvailable()) {
                setSummary(R.string.wifi_display_status_not_available);
            } else if (!display.canConnect()) {
                setSummary(R.string.wifi_display_status_in_use);
            }

            // Only remembered displays show the arrow that opens rename and forget.
            if (display.isRemembered()) {
                setArrowVisibility(View.VISIBLE);
                setOnArrowClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOptionsDialog(display);
                    }
                });
            }
        }

        /**
         * Connects this display, or disconnects it when it is the active one.
         */
        @Override
        protected void onClick() {
            // Uses the status stored at click time, so clicking the active row disconnects it and
            // clicking any other row connects to that display.
            if (mDisplay.equals(mWifiDisplayStatus.getActiveDisplay())) {
                mDisplayManager.disconnectWifiDisplay();
            } else {
                mDisplayManager.connectWifiDisplay(mDisplay.getDeviceAddress());
            }
        }
    }
}
