package miui.upnp.typedef.datatype;

import miui.upnp.typedef.exception.InvalidValueException;

/**
 * A UPnP state variable data type, named as in an SCPD's dataType element. It turns the text
 * sent on the wire into its Java value and back: string as String, char as Character, boolean as
 * Boolean, ui4 as Long and i4 as Integer.
 */
public enum DataType {

    STRING("string", String.class, 0, 0),
    CHAR("char", Character.class, 0, 0),
    BOOLEAN("boolean", Boolean.class, 0, 0),
    UI4("ui4", Long.class, 0, 0xFFFFFFFFL),
    I4("i4", Integer.class, Integer.MIN_VALUE, Integer.MAX_VALUE);

    private final String name;
    private final Class<?> javaType;
    private final long min;
    private final long max;

    DataType(String name, Class<?> javaType, long min, long max) {
        this.name = name;
        this.javaType = javaType;
        this.min = min;
        this.max = max;
    }

    /**
     * The SCPD name, e.g. "ui4".
     */
    public String getName() {
        return name;
    }

    /**
     * The type with this SCPD name, or null for a name this library does not know.
     */
    public static DataType retrieveType(String name) {
        for (DataType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * True for null (no value) and for a value of this type's Java class within its range.
     */
    public boolean isValid(Object value) {
        if (value == null) {
            return true;
        }
        if (!javaType.isInstance(value)) {
            return false;
        }
        if (value instanceof Number) {
            long v = ((Number) value).longValue();
            return v >= min && v <= max;
        }
        return true;
    }

    /**
     * Turns wire text into the Java value; null gives null. boolean accepts 1/0, true/false and
     * yes/no. Throws InvalidValueException for text that is not a value of this type.
     */
    public Object toObjectValue(String text) {
        if (text == null) {
            return null;
        }
        switch (this) {
            case STRING:
                return text;
            case CHAR:
                if (text.length() != 1) {
                    throw new InvalidValueException("not a " + name + ": " + text);
                }
                return text.charAt(0);
            case BOOLEAN:
                String b = text.trim().toLowerCase();
                if (b.equals("1") || b.equals("true") || b.equals("yes")) {
                    return Boolean.TRUE;
                }
                if (b.equals("0") || b.equals("false") || b.equals("no")) {
                    return Boolean.FALSE;
                }
                throw new InvalidValueException("not a " + name + ": " + text);
            default:
                long v;
                try {
                    v = Long.parseLong(text.trim());
                } catch (NumberFormatException e) {
                    throw new InvalidValueException("not a " + name + ": " + text);
                }
                if (v < min || v > max) {
                    throw new InvalidValueException("out of " + name + " range: " + text);
                }
                if (javaType == Long.class) {
                    return Long.valueOf(v);
                }
                return Integer.valueOf((int) v);
        }
    }

    /**
     * Turns a Java value into wire text (boolean as 1/0); null gives null.
     */
    public String toStringValue(Object value) {
        if (value == null) {
            return null;
        }
        if (this == BOOLEAN) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value.toString();
    }
}
