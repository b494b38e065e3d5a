/*
 * Returns the name the package manager gives the UID of the current Binder caller; this is
 * meaningful only while handling an incoming Binder call.
 */
package miui.upnp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

public class CallerUtil {

    public static String getCallerName(Context context) {
        PackageManager pm = context.getPackageManager();
        int callingUid = Binder.getCallingUid();
        return pm.getNameForUid(callingUid);
    }

}
