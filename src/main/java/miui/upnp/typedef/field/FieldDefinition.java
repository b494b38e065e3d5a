package miui.upnp.typedef.field;

import miui.upnp.typedef.datatype.DataType;

/**
 * A field and the data type of its value.
 */
public class FieldDefinition {

    private final DataType dataType;

    /**
     * A field is known by this object, not by its name.
     */
    public FieldDefinition(String name, DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }
}
