/*
 * Converts between booleans and the "1"/"0" string form, and also accepts "yes"/"no" when reading.
 */
package miui.upnp.support.av.utils;

import android.util.Log;

public class BooleanUtil {

    private static final String TAG = "BooleanUtil";

    private BooleanUtil() {

    }

    public static boolean valueOf(int value) {
        return false;
    }

    /**
     * "1" and any-case "yes" give true. "0", "no", null and anything else give false, and
     * unrecognised values are logged as errors.
     */
    public static boolean valueOf(String value) {
        if (value == null) {
            return false;
        }

        if (value.equals("1")) {
            return true;
        } else if (value.equalsIgnoreCase("yes")) {
            return true;
        } else if (value.equals("0")) {
            return false;
        } else if (value.equalsIgnoreCase("no")) {
            return false;
        } else {
            Log.e(TAG, "invalid value: " + value);
            return false;
        }
    }

    public static String toInt(boolean b) {
        return b ? "1" : "0";
    }

}
