package miui.upnp.typedef.property;

/**
 * A value of a state variable (or of an argument related to it), and whether it changed since the
 * last cleanState.
 */
public class Property {

    private final PropertyDefinition definition;
    private Object currentValue;
    private boolean changed;

    public Property(PropertyDefinition definition, Object currentValue) {
        this.definition = definition;
        this.currentValue = currentValue;
    }

    public PropertyDefinition getDefinition() {
        return definition;
    }

    public Object getCurrentValue() {
        return currentValue;
    }

    /**
     * Returns false, and keeps the old value, for a value the data type does not accept. A value
     * different from the old one marks the property changed.
     */
    public boolean setCurrentValue(Object value) {
        if (!definition.getDataType().isValid(value)) {
            return false;
        }
        if (value == null ? currentValue != null : !value.equals(currentValue)) {
            changed = true;
        }
        currentValue = value;
        return true;
    }

    public boolean isChanged() {
        return changed;
    }

    public void cleanState() {
        changed = false;
    }
}
