package miui.upnp.typedef.device;

import java.util.ArrayList;
import java.util.List;

/**
 * An action of a service and its arguments, in declaration order.
 */
public class Action {

    private final String name;
    private final List<Argument> arguments = new ArrayList<>();

    public Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addArgument(Argument argument) {
        arguments.add(argument);
    }

    public List<Argument> getArguments() {
        return arguments;
    }

    /**
     * The argument with this name, or null.
     */
    public Argument getArgument(String name) {
        for (Argument argument : arguments) {
            if (argument.getName().equals(name)) {
                return argument;
            }
        }
        return null;
    }
}
