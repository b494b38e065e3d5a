/*
 * Preference screen that lists the local device and the UPnP renderers found by scanning, and lets
 * the user pick a projection target and switch it between video and audio. onStart registers the
 * broadcast receivers and, once UPnP is initialized (right away, or later through
 * ACTION_UPNP_STARTED), loads the projection status, starts the control point and the media server
 * on a background task, and begins scanning. Scan callbacks add renderers to mRenderDevices or
 * hand the locally advertised media server to the projection service. Changes go through
 * scheduleUpdate, which posts one rebuild of the rows on the handler, but only while the fragment
 * is started. A Wi-Fi state receiver and onResume prompt the user to enable Wi-Fi, and onStop
 * undoes what onStart set up.
 */
package com.xiaomi.miplay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.WifiDisplayStatus;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceGroup;
import android.provider.MiuiSettings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.xiaomi.miplay.AppConstants;
import com.xiaomi.miplay.MediaStatus;
import com.xiaomi.miplay.R;
import com.xiaomi.miplay.UpnpApplication;
import com.xiaomi.miplay.common.statistics.Statistic;
import com.xiaomi.miplay.helper.UpnpScanHelper;
import com.xiaomi.miplay.helper.Utils;
import com.xiaomi.miplay.projection.ProjectionManager;
import com.xiaomi.miplay.projection.ProjectionStatus;
import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiMediaRenderer;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MediaProjection;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MiMediaServer;
import com.xiaomi.miplay.source.host.MediaServerManager;
import com.xiaomi.miplay.ui.widget.MiuiSearchDrawable;
import com.xiaomi.miplay.ui.widget.RadioButtonWithArrow;
import com.xiaomi.miplay.ui.widget.SubCheckBoxPreference;
import com.xiaomi.miplay.wfd.WifiDisplaySettingsDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miui.os.SystemProperties;
import miui.preference.PreferenceFragment;
import miui.upnp.manager.UpnpManager;
import miui.upnp.manager.ctrlpoint.AbstractDevice;
import miui.upnp.manager.handler.UpnpScanListener;
import miui.upnp.typedef.device.DiscoveryType;
import miui.upnp.typedef.device.urn.DeviceType;
import miui.upnp.typedef.device.urn.Urn;
import miui.upnp.typedef.deviceclass.DeviceClass;
import miui.upnp.typedef.deviceupdate.DeviceUpdate;
import miui.upnp.typedef.exception.UpnpException;

public class DeviceListFragment extends PreferenceFragment {

    private static final String TAG = "DeviceListFragment";

    private static final int MENU_ID_SCAN = Menu.FIRST;

    /**
     * Every renderer row and mode sub-row shares this key, so update can drop them all with a
     * single removePreferenceByKey call before rebuilding.
     */
    private static final String KEY_TYPE_UPNP = "key_type_upnp";

    /**
     * Lower order sorts first: the local row uses 0, the active renderer and its mode row use this
     * value, and the other renderers use DEVICE_UPNP_GROUP.
     */
    private static final int DEVICE_UPNP_GROUP_ACTIVE = 100;
    private static final int DEVICE_UPNP_GROUP = 101;

    private static final DeviceType sServerType = MiMediaServer.DEVICE_TYPE;
    private static final DeviceType sRendererType = MiMediaRenderer.DEVICE_TYPE;

    /**
     * Passed to startScan so that only server and renderer devices are reported.
     */
    private static final List<Urn> sDeviceFilter = Arrays.asList(sServerType, sRendererType);

    private LocalDevicePreference mLocalDevicePreference;
    /**
     * Guards startDiscovery and stopDiscovery so each acts only on a real state change; it also
     * drives the search icon animation and the meaning of the menu toggle.
     */
    private boolean mIsDiscovering = false;

    /**
     * Known renderers, with no duplicates by equals because addMediaRenderer checks contains;
     * entries are removed only by onDeviceLost.
     */
    private final List<MiMediaRenderer> mRenderDevices = new ArrayList<>();

    private ProjectionStatus mProjectionStatus;

    /**
     * True between onStart and onStop; scheduleUpdate posts a rebuild only while this is set.
     */
    private boolean mStarted = false;

    private UpnpScanHelper mUpnpScanHelper;

    private BroadcastReceiver mUpnpBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: " + action);
            // Same sequence as in onStart; it covers UPnP finishing initialization after the
            // fragment has already started.
            if (AppConstants.ACTION_UPNP_STARTED.equals(action)) {
                // 如果Upnp初始化完成，访问相关Upnp服务
                mProjectionStatus = ProjectionManager.getInstance().getService().getProjectionStatus();
                // addMediaRenderer ignores null, so when nothing is projecting no row is added
                // here.
                addMediaRenderer(mProjectionStatus.getActiveRender());
                start();
                startDiscovery();
            } else if (AppConstants.ACTION_UPNP_STOPPED.equals(action)) {
                // Scanning stops before the control point and the server are shut down.
                stopDiscovery();
                stop();
            } else if (AppConstants.ACTION_PROJECTION_STATUS_CHANGE.equals(action)) {
                ProjectionStatus status = intent.getParcelableExtra(AppConstants.EXTRA_PROJECTION_STATUS);
                // A status broadcast without the extra is ignored and keeps the previous status.
                if (status != null) {
                    mProjectionStatus = status;
                    scheduleUpdate();
                }
            }
        }
    };

    // 扫描回调
    private UpnpScanListener mUpnpScanListener = new UpnpScanListener() {

        @Override
        public void onDeviceFound(AbstractDevice device) {
            if (device instanceof MiMediaServer) {
                MiMediaServer server = (MiMediaServer) device;
                // Only a server advertised locally becomes the projection service's media server;
                // servers seen from other hosts are ignored.
                if (!server.device.getDiscoveryTypes().contains(DiscoveryType.LOCAL)) {
                    return;
                }
                Log.d(TAG, "local source found!");
                ProjectionManager.getInstance().getService().setMediaServer(server);
            } else if (device instanceof MiMediaRenderer) {
                MiMediaRenderer renderer = (MiMediaRenderer) device;
                // addMediaRenderer returns true only the first time a renderer is seen, so the
                // service hears about each renderer once.
                if (addMediaRenderer(renderer)) {
                    ProjectionManager.getInstance().getService().onFoundNewDevice(renderer);
                }
            }
        }

        @Override
        public void onDeviceLost(AbstractDevice device) {
            if (device instanceof MiMediaServer) {
                MiMediaServer server = (MiMediaServer) device;
                if (!server.device.getDiscoveryTypes().contains(DiscoveryType.LOCAL)) {
                    return;
                }
                Log.d(TAG, "local source lost!");
                ProjectionManager.getInstance().getService().setMediaServer(null);
            } else if (device instanceof MiMediaRenderer) {
                // Removal relies on equals, the same as the duplicate check in addMediaRenderer.
                mRenderDevices.remove(device);
                scheduleUpdate();
            }
        }

        @Override
        public void onDeviceUpdate(DeviceUpdate deviceUpdate) {
            Log.d(TAG, "onDeviceUpdate() called with: " + "deviceUpdate = [" + deviceUpdate + "]");
        }
    };

    // wifi display连接状态更新监听
    private WifiDisplaySettingsDelegate.OnWifiDisplayUpdateListener mWifiDisplayUpdateListener = new WifiDisplaySettingsDelegate.OnWifiDisplayUpdateListener() {
        @Override
        public void onWifiDisplayUpdate(WifiDisplayStatus status) {
            // The local row is checked only when neither a UPnP renderer nor a Wi-Fi Display is
            // active; update also sets this row from its own result.
            if ((mProjectionStatus == null || mProjectionStatus.getActiveRender() == null) && status.getActiveDisplay() == null) {
                // 无任何投屏设备，打勾本机投屏
                mLocalDevicePreference.setChecked(true);
            } else {
                // 有投屏设备，取消本机投屏选中
                mLocalDevicePreference.setChecked(false);
            }
        }
    };

    /**
     * The rebuild and the search icon updates run on the looper of the thread that created the
     * fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * A single Runnable instance lets removeCallbacks cancel a pending rebuild, so repeated
     * requests collapse into one.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    private WifiManager mWifiManager;
    /**
     * The currently shown Wi-Fi prompt, or null; it is cleared by either button and in onStop.
     */
    private AlertDialog mEnableWifiDialog = null;

    /**
     * wifi状态监听，如果wifi未打开，提示打开
     */
    private BroadcastReceiver mWifiStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra becomes UNKNOWN, which matches no case; the ENABLING and DISABLING
            // states are ignored as well.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    if (mEnableWifiDialog != null && mEnableWifiDialog.isShowing()) {
                        mEnableWifiDialog.dismiss();
                    }
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    // A prompt that is already showing is left alone and no second one is created.
                    if (mEnableWifiDialog == null || !mEnableWifiDialog.isShowing()) {
                        alertToEnableWifi();
                    }
                    break;
            }
        }
    };

    private WifiDisplaySettingsDelegate mWiDiSettingsDelegate;
    private MiuiSearchDrawable mSearchIcon;

    private void createSearchIcon(Context ctx) {
        // A missing version code reads as 0.
        int verCode = SystemProperties.getInt("ro.miui.ui.version.code", 0);
        String miuiVerName = SystemProperties.get("ro.miui.ui.version.name");
        Log.i(TAG, "verCode: " + verCode + ", miuiVerName: " + miuiVerName);

        // Example: a version code of 6 with the name "V8" gives the v8 icon; a code of 6 with
        // "V7", or missing properties, gives the v7 icon.
        if (verCode == 6 && "V8".equals(miuiVerName)) {
            mSearchIcon = new MiuiSearchDrawable(ctx, R.drawable.action_button_search_v8);
        } else {
            mSearchIcon = new MiuiSearchDrawable(ctx, R.drawable.action_button_search_v7);
        }
    }

    public DeviceListFragment() {
        // Created in the constructor so the listener is in place before onCreate and the lifecycle
        // calls are forwarded to the delegate.
        mWiDiSettingsDelegate = new WifiDisplaySettingsDelegate(this);
        mWiDiSettingsDelegate.setOnWifiDisplayUpdateListener(mWifiDisplayUpdateListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Context ctx = getActivity();
        createSearchIcon(ctx);

        mUpnpScanHelper = new UpnpScanHelper();

        // The XML preferences load first, then the local row is added on top of them.
        addPreferencesFromResource(R.xml.device_list);

        mLocalDevicePreference = new LocalDevicePreference(ctx);
        mLocalDevicePreference.setOrder(0);
        getPreferenceScreen().addPreference(mLocalDevicePreference);

        // mStarted is still false here, so this only clears a pending rebuild and posts nothing.
        scheduleUpdate();

        setHasOptionsMenu(true);

        mWiDiSettingsDelegate.onCreate(savedInstanceState);

        Statistic.getInstance().initialize(ctx.getApplicationContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        final MenuItem searching = menu.add(Menu.NONE, MENU_ID_SCAN, 0, R.string.search_for_devices);
        // mSearchIcon comes from onCreate, which runs before the options menu is created.
        searching.setIcon(mSearchIcon.getSearchIcon());
        searching.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Syncs the animation with mIsDiscovering, because discovery may already be running when
        // the menu is built.
        updateProgressUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ID_SCAN:
                if (mIsDiscovering) {
                    stopDiscovery();
                } else {
                    startDiscovery();
                }
                return true;
            case android.R.id.home:
                getActivity().finish();
                return true;
        }

        Log.i(TAG, "unknow item id: " + MENU_ID_SCAN);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();

        mStarted = true;

        // onResume and alertToEnableWifi use mWifiManager, so it must be set here before either
        // runs.
        mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The listener is attached before startDiscovery so no scan result is missed.
        mUpnpScanHelper.setUpnpScanListener(mUpnpScanListener);

        registerReceiver();

        // When UPnP is not ready yet, the ACTION_UPNP_STARTED receiver registered just above runs
        // the same steps later.
        if (UpnpApplication.get().isInitialized()) {
            // 如果Upnp初始化完成，访问相关Upnp服务
            mProjectionStatus = ProjectionManager.getInstance().getService().getProjectionStatus();
            addMediaRenderer(mProjectionStatus.getActiveRender());
            start();
            startDiscovery();
        }

        mWiDiSettingsDelegate.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        getListView().setFocusable(false);
        getActivity().getActionBar().hide();
        getActionBar().setTitle(R.string.prjection_title);

        // Opens a statistics session that onPause closes.
        Statistic.getInstance().start("主页面");

        // Each resume prompts again while Wi-Fi is off; alertToEnableWifi replaces any prompt that
        // is already open.
        if (!mWifiManager.isWifiEnabled()) {
            alertToEnableWifi();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Statistic.getInstance().stop();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
        mStarted = false;

        // Scanning stops first and the receivers are removed before stop, so no broadcast can
        // restart discovery while the UPnP side shuts down.
        stopDiscovery();
        unregisterReceiver();
        stop();
        // onResume asks again while Wi-Fi is still off.
        if (mEnableWifiDialog != null) {
            mEnableWifiDialog.dismiss();
            mEnableWifiDialog = null;
        }

        mWiDiSettingsDelegate.onStop();

        // Detached last so that callbacks arriving after onStop are not delivered here.
        mUpnpScanHelper.setUpnpScanListener(null);

    }

    /**
     * Returns true only for a non-null renderer not already in the list, and schedules a rebuild
     * in that case; null or a duplicate returns false and changes nothing.
     */
    private boolean addMediaRenderer(MiMediaRenderer r) {
        if (r != null && !mRenderDevices.contains(r)) {
            mRenderDevices.add(r);
            scheduleUpdate();

            return true;
        }

        return false;
    }

    /**
     * Cancels before posting, so at most one rebuild is queued; three renderers found before the
     * handler runs give a single update.
     */
    private void scheduleUpdate() {
        unscheduleUpdate();
        if (mStarted) {
            mHandler.post(mUpdateRunnable);
        }
    }

    private void unscheduleUpdate() {
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    /**
     * 更新设置界面，增加可选的投屏设备
     */
    private void update() {
        // Rebuilds the renderer rows from mRenderDevices and mProjectionStatus, and adds a mode
        // sub-row under the active renderer only.
        Log.d(TAG, "update() called with: ");
        Context ctx = getActivity();

        PreferenceGroup group = getPreferenceScreen();

        // 删除所有渲染设备
        Utils.removePreferenceByKey(group, KEY_TYPE_UPNP);
        boolean hasActive = false; // 是否有正在投屏的设备

        // 添加渲染设备
        for (MiMediaRenderer renderer : mRenderDevices) {
            MiMediaRendererPreference pref = new MiMediaRendererPreference(ctx);
            pref.setKey(KEY_TYPE_UPNP);
            pref.setMiMediaRenderer(renderer);

            group.addPreference(pref);

            // The active renderer is matched by equals against the status; only that one is
            // checked, shows the real media status and gets a mode row.
            if (renderer.equals(mProjectionStatus.getActiveRender())) {
                pref.setOrder(DEVICE_UPNP_GROUP_ACTIVE);
                hasActive = true;
                pref.setChecked(true);
                pref.setStatus(mProjectionStatus.getMediaStatus());

                // 添加设备的投屏模式选项 视频和音频
                MiMediaRenderProjectionPreference subPref = new MiMediaRenderProjectionPreference(ctx, renderer);
                subPref.setKey(KEY_TYPE_UPNP);
                subPref.setOrder(DEVICE_UPNP_GROUP_ACTIVE);
                // A checked mode row means video; the row's onClick asks for the opposite mode.
                subPref.setChecked(mProjectionStatus.getActiveRenderMediaType() == MediaProjection.MediaType.V_VIDEO);
                group.addPreference(subPref);
            } else {
                pref.setOrder(DEVICE_UPNP_GROUP);
                pref.setChecked(false);
                // Renderers that are not active always show Stopped, whatever their last state
                // was.
                pref.setStatus(MediaStatus.Stopped);
            }
        }

        // Example: with two renderers and neither active, hasActive stays false and the local row
        // is checked.
        mLocalDevicePreference.setChecked(!hasActive);
    }

    /**
     * UPnP events arrive as in-process local broadcasts, while Wi-Fi state is a system broadcast;
     * unregisterReceiver must undo both on the same activity context.
     */
    private void registerReceiver() {
        Context ctx = getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_UPNP_STARTED);
        filter.addAction(AppConstants.ACTION_UPNP_STOPPED);
        filter.addAction(AppConstants.ACTION_PROJECTION_STATUS_CHANGE);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
        lbm.registerReceiver(mUpnpBroadcastReceiver, filter);
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so the current state is delivered on
        // registration and Wi-Fi that is already off prompts at once.
        ctx.registerReceiver(mWifiStateBroadcastReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));

    }

    private void unregisterReceiver() {
        Context ctx = getActivity();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
        lbm.unregisterReceiver(mUpnpBroadcastReceiver);
        ctx.unregisterReceiver(mWifiStateBroadcastReceiver);
    }

    /**
     * Runs blocking UPnP start calls off the main thread; if the control point fails to start, the
     * server start is skipped and the failure is only logged.
     */
    private class StartTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                UpnpManager.getInstance().getControlPoint().start();
                MediaServerManager.getMediaServer().start();
            } catch (UpnpException e) {
                Log.e(TAG, "Start Source device failed!", e);
            }
            return null;
        }
    }

    /**
     * execute() runs tasks one at a time on AsyncTask's default serial executor, so start and stop
     * tasks complete in the order they were called.
     */
    private void start() {
        Log.d(TAG, "start() called");
        new StartTask().execute();
    }

    private class StopTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                UpnpManager.getInstance().getControlPoint().stop();
                // When MediaServerManager has no server, only the control point is stopped.
                if (MediaServerManager.getMediaServer() != null) MediaServerManager.getMediaServer().stop();
            } catch (UpnpException e) {
                Log.e(TAG, "Stop Source device failed!", e);
            }
            return null;
        }
    }

    private void stop() {
        Log.d(TAG, "stop() called");
        new StopTask().execute();
    }

    public void startDiscovery() {
        Log.d(TAG, "startDiscovery()");

        if (!mIsDiscovering) {

            // UPnP搜索设备，先将设备类添加到classProvider
            UpnpManager.getInstance().getClassProvider().addDeviceClass(new DeviceClass(sRendererType, MiMediaRenderer.class));
            UpnpManager.getInstance().getClassProvider().addDeviceClass(new DeviceClass(sServerType, MiMediaServer.class));

            mUpnpScanHelper.startScan(sDeviceFilter);

            // WiFi Display设备搜索
            mWiDiSettingsDelegate.startScan();

            // The flag is set before the posted icon update reads it.
            mIsDiscovering = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateProgressUi();
                }
            });
        }
    }

    public void stopDiscovery() {
        Log.d(TAG, "stopDiscovery()");
        if (mIsDiscovering) {
            // Only logs; the scans are stopped either way.
            if (!UpnpApplication.get().isInitialized()) {
                Log.d(TAG, "miui.upnp not initialized");
            }
            mUpnpScanHelper.stopScan();

            mWiDiSettingsDelegate.stopScan();

            mIsDiscovering = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateProgressUi();
                }
            });
        }
    }

    /**
     * 调用ProjectionService开始投屏
     *
     * @param target 投屏目标设备
     * @param type   视频/音频
     */
    private void startProjection(MiMediaRenderer target, MediaProjection.MediaType type) {
        // Scanning and any Wi-Fi Display connection end before the UPnP projection is requested.
        stopDiscovery(); // 停止设备搜索
        mWiDiSettingsDelegate.disconnectAll(); // 停止wifi display投屏
        ProjectionManager.getInstance().getService().startProjection(target, type);
    }

    private class MiMediaRendererPreference extends DevicePreference {

        private MiMediaRenderer mRenderer;

        public MiMediaRendererPreference(Context context) {
            super(context);
            setPersistent(false);
        }

        /**
         * The title is the friendly name, followed by the address in parentheses when the address
         * is non-empty; "TV" with an empty address stays "TV".
         */
        public void setMiMediaRenderer(MiMediaRenderer renderer) {
            mRenderer = renderer;
            String fn = mRenderer.device.getFriendlyName();
            String addr = mRenderer.device.getAddress();

            if (!TextUtils.isEmpty(addr)) {
                fn = fn + " (" + addr + ")";
            }

            setTitle(fn);
        }

        public MiMediaRenderer getDevice() {
            return mRenderer;
        }

        @Override
        protected void onClick() {
            // The mode comes from the projection status for this renderer rather than from the
            // row.
            MediaProjection.MediaType type = mProjectionStatus.restoreMediaType(mRenderer);
            startProjection(mRenderer, type);
            Statistic.getInstance().recordUserClick(Statistic.UserClickType.DEFAULT);
        }
    }

    /**
     * 切换视频/音频投屏模式
     */
    private class MiMediaRenderProjectionPreference extends SubCheckBoxPreference {

        private MiMediaRenderer mRenderer;

        public MiMediaRenderProjectionPreference(Context context, MiMediaRenderer renderer) {
            super(context);
            setPersistent(false);
            mRenderer = renderer;
            setTitle(R.string.media_feature_projection);
        }

        @Override
        protected void onClick() {
            // Example: checked (video) sends V_AUDIO and unchecks the row; unchecked sends
            // V_VIDEO. The row stays disabled until a later rebuild replaces it.
            boolean checked = isChecked();
            MediaProjection.MediaType type = checked ? MediaProjection.MediaType.V_AUDIO : MediaProjection.MediaType.V_VIDEO;
            startProjection(mRenderer, type);
            setEnabled(false);
            setChecked(!checked);

            Statistic.UserClickType clickType = checked ? Statistic.UserClickType.AUDIO : Statistic.UserClickType.VIDEO;
            Statistic.getInstance().recordUserClick(clickType);
        }
    }

    /**
     * 本机默认值
     */
    private class LocalDevicePreference extends RadioButtonWithArrow {
        public LocalDevicePreference(Context ctx) {
            super(ctx);
            setPersistent(false);
            setTitle(MiuiSettings.System.getDeviceName(getContext()));
        }

        @Override
        protected void onClick() {
            // The service is asked to stop with a null target and type only while a UPnP renderer
            // is active; Wi-Fi Display is disconnected in every case.
            if (mProjectionStatus != null && mProjectionStatus.getActiveRender() != null) {
                ProjectionManager.getInstance().getService().startProjection(null, null);
            }
            mWiDiSettingsDelegate.disconnectAll();
            Statistic.getInstance().recordUserClick(Statistic.UserClickType.CLOSE);
        }
    }

    private void updateProgressUi() {
        if (mIsDiscovering) {
            mSearchIcon.playAnimation();
        } else {
            mSearchIcon.stopAnimation();
        }
    }

    /**
     * 弹出对话框让用户打开wifi。wifi未打开，无法投屏
     * ps: 若wifi处于热点打开的状态，不弹出
     */
    private void alertToEnableWifi() {
        // This branch also runs when the fragment is detached or the hotspot is on, not only when
        // Wi-Fi is enabled.
        Log.d(TAG, "alertToEnableWifi() called");
        // The dialog appears only while the fragment is attached and Wi-Fi and the hotspot are
        // off. An existing dialog is dismissed first, so at most one is shown.
        if (isAdded() && !mWifiManager.isWifiEnabled() && !mWifiManager.isWifiApEnabled()) {
            if (mEnableWifiDialog != null) {
                mEnableWifiDialog.dismiss();
                mEnableWifiDialog = null;
            }

            final Activity activity = getActivity();
            AlertDialog.Builder ab = new AlertDialog.Builder(activity)
                    .setTitle(R.string.enable_wifi_title)
                    .setMessage(R.string.enable_wifi_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.enable_wifi_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Enabling Wi-Fi also fires the ENABLED broadcast, which the Wi-Fi
                            // receiver handles.
                            mWifiManager.setWifiEnabled(true);
                            mEnableWifiDialog = null;
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the whole screen, because nothing can be projected
                            // without Wi-Fi.
                            activity.finish();
                            mEnableWifiDialog = null;
                        }
                    });

            mEnableWifiDialog = ab.create();
            mEnableWifiDialog.show();
        } else {
            Log.w(TAG, "wifi is already enabled, skip");
        }
    }
}
