// Stand-in for the phone OS's addition to android.provider: MiuiSettings.System.getDeviceName,
// the name the user gave this phone.
package android.provider;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public final class MiuiSettings {

    public static final class System {

        /**
         * The global setting "device_name", or the model name while that is unset.
         */
        public static String getDeviceName(Context context) {
            String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            return TextUtils.isEmpty(name) ? Build.MODEL : name;
        }
    }
}
