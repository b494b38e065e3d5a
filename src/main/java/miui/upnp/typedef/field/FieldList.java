package miui.upnp.typedef.field;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by field definition. A field must be added with initField before setValue takes values.
 */
public class FieldList {

    private final Map<FieldDefinition, Object> values = new HashMap<>();

    public void initField(FieldDefinition definition, Object value) {
        values.put(definition, value);
    }

    /**
     * The field's value, or null when it is unset or was never added.
     */
    public Object getValue(FieldDefinition definition) {
        return values.get(definition);
    }

    /**
     * Returns false, and keeps the old value, for a field never added or a value its data type
     * does not accept.
     */
    public boolean setValue(FieldDefinition definition, Object value) {
        if (!values.containsKey(definition) || !definition.getDataType().isValid(value)) {
            return false;
        }
        values.put(definition, value);
        return true;
    }
}
