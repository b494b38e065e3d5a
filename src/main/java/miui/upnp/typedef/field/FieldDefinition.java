package miui.upnp.typedef.field;

import miui.upnp.typedef.datatype.DataType;

/**
 * A named field and the data type of its value.
 */
public class FieldDefinition {

    private final String name;
    private final DataType dataType;

    public FieldDefinition(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }
}
