/*
 * Returns the absolute path of the app's external cache directory, or logs an error and returns
 * null when the platform reports none, for example when external storage is unavailable.
 */
package miui.upnp.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class CacheUtil {

    private static final String TAG = "CacheUtil";

    public static String getCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            Log.e(TAG, "cacheDir is null");
            return null;
        }

        return cacheDir.getAbsolutePath();
    }

}
