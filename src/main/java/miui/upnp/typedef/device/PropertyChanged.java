package miui.upnp.typedef.device;

/**
 * One changed state variable in an event: its name and its new value as wire text.
 */
public class PropertyChanged {

    private final String name;
    private final String value;

    public PropertyChanged(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
