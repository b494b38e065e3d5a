package miui.upnp.typedef.device.invocation;

import java.util.HashMap;
import java.util.Map;

import miui.upnp.typedef.device.Action;
import miui.upnp.typedef.device.Argument;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.property.Property;
import miui.upnp.typedef.property.PropertyDefinition;

/**
 * One invocation of an action of a service: the argument values set so far, by argument name.
 * The IN values are the request; after the invocation the OUT values are its results.
 */
public class ActionInfo {

    private final Service service;
    private final Action action;
    private final Map<String, Property> values = new HashMap<>();

    ActionInfo(Service service, Action action) {
        this.service = service;
        this.action = action;
    }

    public Service getService() {
        return service;
    }

    public Action getAction() {
        return action;
    }

    public String getServiceId() {
        return service.getServiceId();
    }

    /**
     * Returns false, and sets nothing, when the action has no argument of this name and
     * direction, or when the value does not suit the data type of the argument's related state
     * variable (see DataType.isValid).
     */
    public boolean setArgumentValue(String name, Object value, Argument.Direction direction) {
        Argument argument = action.getArgument(name);
        if (argument == null || argument.getDirection() != direction) {
            return false;
        }
        PropertyDefinition definition = service.getPropertyDefinition(argument.getRelatedProperty());
        if (definition == null || !definition.getDataType().isValid(value)) {
            return false;
        }
        values.put(name, new Property(definition, value));
        return true;
    }

    /**
     * The value set for this argument, or null.
     */
    public Object getArgumentValue(String name) {
        Property property = values.get(name);
        return property == null ? null : property.getCurrentValue();
    }

    /**
     * The result held for this OUT argument, or null when it has none.
     */
    public Property getResult(String name) {
        Argument argument = action.getArgument(name);
        if (argument == null || argument.getDirection() != Argument.Direction.OUT) {
            return null;
        }
        return values.get(name);
    }
}
