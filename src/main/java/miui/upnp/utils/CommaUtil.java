package miui.upnp.utils;

/**
 * Joins values into, and splits them out of, comma separated text.
 */
public class CommaUtil {

    /**
     * Splits at each comma; null gives null and empty text an empty array.
     */
    public static String[] fromCommaSeparatedList(String s) {
        if (s == null) {
            return null;
        }
        if (s.isEmpty()) {
            return new String[0];
        }
        return s.split(",");
    }

    /**
     * Joins the values' texts with commas.
     */
    public static String toCommaSeparatedList(Object[] values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
