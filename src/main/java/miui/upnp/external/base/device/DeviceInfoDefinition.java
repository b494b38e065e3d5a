/*
 * Declares shared static field definitions that name and type the entries of a device-info record,
 * each a key paired with a DataType.
 */
package miui.upnp.external.base.device;

import miui.upnp.typedef.datatype.DataType;
import miui.upnp.typedef.field.FieldDefinition;

public class DeviceInfoDefinition {
    /**
     * These strings are the exact keys. "AccountId" begins with a capital letter while the other
     * keys do not.
     */
    private static String NAME = "name";
    private static String DEVICE_ID = "deviceId";
    private static String DEVICE_MODEL = "deviceModel";
    private static String ACCOUNT_ID = "AccountId";
    private static String TYPE = "type";

    public static FieldDefinition Name = new FieldDefinition(NAME, DataType.STRING);
    public static FieldDefinition DeviceId = new FieldDefinition(DEVICE_ID, DataType.STRING);
    /**
     * DeviceModel and Type are typed CHAR, while the other three fields are STRING.
     */
    public static FieldDefinition DeviceModel = new FieldDefinition(DEVICE_MODEL, DataType.CHAR);
    public static FieldDefinition AccountId = new FieldDefinition(ACCOUNT_ID, DataType.STRING);
    public static FieldDefinition Type = new FieldDefinition(TYPE, DataType.CHAR);
}
