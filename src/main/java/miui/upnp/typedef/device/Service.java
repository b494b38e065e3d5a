/*
 * Describes one service of a device: its urls, its actions by name, and its state variables by
 * name, each held as a Property that pairs a definition with a current value. Callers set values
 * through setPropertyValue and ask isPropertyChanged whether an evented variable changed. They
 * then call cleanPropertyState after sending the event, so the next check sees only newer changes.
 * writeToParcel and the parcel constructor flatten and rebuild all of this in one fixed order, and
 * each current value passes through its data type's wire text.
 */
package miui.upnp.typedef.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import miui.upnp.typedef.datatype.DataType;
import miui.upnp.typedef.device.urn.ServiceType;
import miui.upnp.typedef.property.AllowedValueList;
import miui.upnp.typedef.property.Property;
import miui.upnp.typedef.property.PropertyDefinition;

/**
 * A service of a device: its type, id and urls, its actions, and its state variables with their
 * current values. A parcel carries all of these; the device link and the subscribed flag belong
 * to this process and are not written.
 */
public class Service implements Parcelable {

    private final ServiceType serviceType;
    private String serviceId;
    private String scpdUrl;
    private String controlUrl;
    private String eventSubUrl;
    /**
     * Actions are kept by name in the order added; a second action of the same name replaces the
     * first and keeps its place.
     */
    private final Map<String, Action> actions = new LinkedHashMap<>();
    /**
     * State variables are kept by name in the order added; writeToParcel writes them in this
     * order, and the parcel constructor reads them back in the same order.
     */
    private final Map<String, Property> properties = new LinkedHashMap<>();
    private Device device;
    private boolean subscribed;

    public Service(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getScpdUrl() {
        return scpdUrl;
    }

    public void setScpdUrl(String scpdUrl) {
        this.scpdUrl = scpdUrl;
    }

    public String getControlUrl() {
        return controlUrl;
    }

    public void setControlUrl(String controlUrl) {
        this.controlUrl = controlUrl;
    }

    public String getEventSubUrl() {
        return eventSubUrl;
    }

    public void setEventSubUrl(String eventSubUrl) {
        this.eventSubUrl = eventSubUrl;
    }

    /**
     * The device this service was added to, or null.
     */
    public Device getDevice() {
        return device;
    }

    /**
     * Package-private so that only Device.addService sets the link; a service rebuilt through
     * CREATOR alone keeps a null device.
     */
    void setDevice(Device device) {
        this.device = device;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void addAction(Action action) {
        actions.put(action.getName(), action);
    }

    /**
     * The action with this name, or null.
     */
    public Action getAction(String name) {
        return actions.get(name);
    }

    public Collection<Action> getActions() {
        return actions.values();
    }

    /**
     * Adds the state variable, without a value.
     */
    public void addProperty(PropertyDefinition definition) {
        // A second definition under the same name replaces the first and drops its current value.
        properties.put(definition.getName(), new Property(definition, null));
    }

    public Collection<Property> getProperties() {
        return properties.values();
    }

    /**
     * The definition of the state variable with this name, or null.
     */
    public PropertyDefinition getPropertyDefinition(String name) {
        Property property = properties.get(name);
        return property == null ? null : property.getDefinition();
    }

    /**
     * Returns false for an unknown name or a value its data type does not accept.
     */
    public boolean setPropertyValue(String name, Object value) {
        Property property = properties.get(name);
        return property != null && property.setCurrentValue(value);
    }

    /**
     * The current value of the state variable with this name, or null.
     */
    public Object getPropertyValue(String name) {
        Property property = properties.get(name);
        return property == null ? null : property.getCurrentValue();
    }

    /**
     * True when an evented state variable changed since the last cleanPropertyState.
     */
    public boolean isPropertyChanged() {
        for (Property property : properties.values()) {
            if (property.isChanged() && property.getDefinition().isSendEvents()) {
                return true;
            }
        }
        return false;
    }

    public void cleanPropertyState() {
        // Every state variable is reset, evented or not, so isPropertyChanged and
        // EventInfoCreator.create see only changes made after this call.
        for (Property property : properties.values()) {
            property.cleanState();
        }
    }

    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    /**
     * Package-private so Device's parcel constructor can read a service inline from the same
     * parcel. It reads in the exact order writeToParcel writes, and a mismatch shifts every later
     * read.
     */
    Service(Parcel in) {
        serviceType = ServiceType.parse(in.readString());
        serviceId = in.readString();
        scpdUrl = in.readString();
        controlUrl = in.readString();
        eventSubUrl = in.readString();
        for (int i = in.readInt(); i > 0; i--) {
            String name = in.readString();
            DataType dataType = DataType.retrieveType(in.readString());
            // The event flag travels as an int, 1 for true and 0 for false.
            PropertyDefinition definition = new PropertyDefinition(name, dataType, in.readInt() != 0);
            // createStringArrayList gives null when writeStringList wrote null, so a variable
            // without an allowed value list stays without one instead of getting an empty list.
            List<String> allowedValues = in.createStringArrayList();
            if (allowedValues != null) {
                AllowedValueList list = new AllowedValueList(dataType);
                for (String value : allowedValues) {
                    list.appendAllowedValue(value);
                }
                definition.setAllowedValueList(list);
            }
            // The value is set directly rather than through addProperty, which would leave it
            // null. The text is turned back by the data type, e.g. boolean "1" gives Boolean.TRUE
            // and ui4 "4294967295" gives Long 4294967295.
            properties.put(name, new Property(definition, dataType.toObjectValue(in.readString())));
        }
        for (int i = in.readInt(); i > 0; i--) {
            Action action = new Action(in.readString());
            for (int j = in.readInt(); j > 0; j--) {
                // Direction travels by constant name ("IN" or "OUT"), not by the wire value "in"
                // or "out", and is read back with valueOf.
                action.addArgument(new Argument(in.readString(),
                        Argument.Direction.valueOf(in.readString()), in.readString()));
            }
            addAction(action);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(serviceType.toString());
        out.writeString(serviceId);
        out.writeString(scpdUrl);
        out.writeString(controlUrl);
        out.writeString(eventSubUrl);
        out.writeInt(properties.size());
        for (Property property : properties.values()) {
            PropertyDefinition definition = property.getDefinition();
            AllowedValueList list = definition.getAllowedValueList();
            out.writeString(definition.getName());
            out.writeString(definition.getDataType().getName());
            out.writeInt(definition.isSendEvents() ? 1 : 0);
            out.writeStringList(list == null ? null : list.getAllowedValues());
            // The current value goes out as wire text, e.g. Boolean.FALSE as "0" and a null value
            // as null, and the constructor turns it back with toObjectValue.
            out.writeString(definition.getDataType().toStringValue(property.getCurrentValue()));
        }
        out.writeInt(actions.size());
        for (Action action : actions.values()) {
            out.writeString(action.getName());
            out.writeInt(action.getArguments().size());
            for (Argument argument : action.getArguments()) {
                out.writeString(argument.getName());
                // name() gives "IN" or "OUT", matching Direction.valueOf in the constructor.
                out.writeString(argument.getDirection().name());
                out.writeString(argument.getRelatedProperty());
            }
        }
    }
}
