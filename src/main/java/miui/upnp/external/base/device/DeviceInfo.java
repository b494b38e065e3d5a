package miui.upnp.external.base.device;

/**
 * Kinds of devices announced in a custom SSID.
 */
public class DeviceInfo {

    /**
     * The kind of access point, stored as one byte in the SSID; 0 and unknown bytes are UNDEFINED.
     */
    public enum Type {
        UNDEFINED((byte) 0),
        MIDROP_V1((byte) 1),
        MIGRATE_V1((byte) 2),
        MIDROP_V2((byte) 3),
        MIGRATE_V2((byte) 4);

        private final byte value;

        Type(byte value) {
            this.value = value;
        }

        public byte toByte() {
            return value;
        }

        public static Type retrieveByte(byte value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNDEFINED;
        }
    }
}
