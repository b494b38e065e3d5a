package miui.upnp.typedef.property;

import miui.upnp.typedef.datatype.DataType;

/**
 * A state variable of a service: its name, data type, whether changes are evented, and its
 * allowed values if listed.
 */
public class PropertyDefinition {

    private final String name;
    private final DataType dataType;
    private final boolean sendEvents;
    private AllowedValueList allowedValueList;

    public PropertyDefinition(String name, DataType dataType, boolean sendEvents) {
        this.name = name;
        this.dataType = dataType;
        this.sendEvents = sendEvents;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public boolean isSendEvents() {
        return sendEvents;
    }

    public AllowedValueList getAllowedValueList() {
        return allowedValueList;
    }

    public void setAllowedValueList(AllowedValueList allowedValueList) {
        this.allowedValueList = allowedValueList;
    }
}
