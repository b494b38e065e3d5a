// Stand-in for the phone OS framework's miui.os.SystemProperties: reads the platform's system
// properties.
package miui.os;

public class SystemProperties {

    /**
     * The property's value, or "" when it is not set.
     */
    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }

    /**
     * The property's value as an int, or def when it is not set or not a number.
     */
    public static int getInt(String key, int def) {
        return android.os.SystemProperties.getInt(key, def);
    }
}
