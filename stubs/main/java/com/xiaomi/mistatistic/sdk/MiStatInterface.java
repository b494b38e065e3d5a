// Stand-in for the analytics SDK's com.xiaomi.mistatistic.sdk.MiStatInterface: it uploads nothing;
// every record goes to the log, and the open page is kept in memory to log how long it was shown.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

public class MiStatInterface {

    private static final String TAG = MiStatInterface.class.getSimpleName();

    private static String sPageName;
    private static long sPageStart;

    public static void initialize(Context context, String appId, String appKey, String channel) {
        Log.d(TAG, "initialize: app " + appId + ", channel " + channel);
    }

    public static void setUploadPolicy(int policy, long interval) {
        Log.d(TAG, "setUploadPolicy: " + policy + ", interval " + interval);
    }

    /**
     * This device's Android id.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static synchronized void recordPageStart(Context context, String pageName) {
        sPageName = pageName;
        sPageStart = SystemClock.elapsedRealtime();
        Log.d(TAG, "page start: " + pageName);
    }

    /**
     * Logs the page opened by recordPageStart with the time it was shown; does nothing without one.
     */
    public static synchronized void recordPageEnd() {
        if (sPageName != null) {
            Log.d(TAG, "page end: " + sPageName + ", " + (SystemClock.elapsedRealtime() - sPageStart) + " ms");
            sPageName = null;
        }
    }

    public static void recordCountEvent(String category, String key) {
        Log.d(TAG, "count event: " + category + " / " + key);
    }

    public static void recordCalculateEvent(String category, String key, long value) {
        Log.d(TAG, "calculate event: " + category + " / " + key + " = " + value);
    }
}
