/*
 * Holds one UPnP device and the services it offers, and carries both across process boundaries as
 * an Android Parcelable. Services are kept by service id, and each one points back to this device
 * once added, which is how Service.getDevice finds its owner. writeToParcel flattens the device
 * fields, the discovery types and every service in a fixed order. The private parcel constructor
 * reads them back in that same order and rebuilds each service through its package-private parcel
 * constructor.
 */
package miui.upnp.typedef.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import miui.upnp.typedef.device.urn.DeviceType;

/**
 * A UPnP device: its id and type, the description fields, the address it was found at, how it was
 * found, and its services by service id. A parcel carries all of these, services included.
 */
public class Device implements Parcelable {

    private final DeviceType deviceType;
    private String deviceId;
    private String friendlyName;
    private String manufacturer;
    private String manufacturerUrl;
    private String modelName;
    private String modelNumber;
    private String modelDescription;
    private String modelUrl;
    private String address;
    /**
     * EnumSet keeps the types in declaration order, so LOCAL is written to a parcel before LAN
     * whatever order they were added in, and adding a type twice has no effect.
     */
    private final Set<DiscoveryType> discoveryTypes = EnumSet.noneOf(DiscoveryType.class);
    /**
     * LinkedHashMap keeps services in the order first added, which is the order writeToParcel
     * writes them and the rebuilt device reads them back; re-adding a service id replaces that
     * service but keeps its place.
     */
    private final Map<String, Service> services = new LinkedHashMap<>();

    public Device(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturerUrl() {
        return manufacturerUrl;
    }

    public void setManufacturerUrl(String manufacturerUrl) {
        this.manufacturerUrl = manufacturerUrl;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public void setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
    }

    /**
     * The host address the device was found at, or null for a device not found through a scan.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Set<DiscoveryType> getDiscoveryTypes() {
        return discoveryTypes;
    }

    public void addDiscoveryType(DiscoveryType discoveryType) {
        discoveryTypes.add(discoveryType);
    }

    /**
     * Adds the service under its service id, so its id must be set first.
     */
    public void addService(Service service) {
        // Setting the link here lets the parcel constructor restore each service's device, which
        // the service's own parcel data does not carry.
        service.setDevice(this);
        services.put(service.getServiceId(), service);
    }

    /**
     * The service with this service id, or null.
     */
    public Service getService(String serviceId) {
        return services.get(serviceId);
    }

    public Collection<Service> getServices() {
        return services.values();
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one side
     * without the other shifts every later read. Each count read first bounds its loop, so a count
     * of zero reads no entries.
     */
    private Device(Parcel in) {
        deviceType = DeviceType.parse(in.readString());
        deviceId = in.readString();
        friendlyName = in.readString();
        manufacturer = in.readString();
        manufacturerUrl = in.readString();
        modelName = in.readString();
        modelNumber = in.readString();
        modelDescription = in.readString();
        modelUrl = in.readString();
        address = in.readString();
        for (int i = in.readInt(); i > 0; i--) {
            // Types travel by constant name, e.g. "LAN", and valueOf throws
            // IllegalArgumentException for a name this enum lacks.
            discoveryTypes.add(DiscoveryType.valueOf(in.readString()));
        }
        for (int i = in.readInt(); i > 0; i--) {
            // Each service reads its own fields inline from this same parcel, with no class
            // header, matching service.writeToParcel below; addService then restores its device
            // link.
            addService(new Service(in));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The device type travels as its full urn text and is rebuilt by DeviceType.parse.
        out.writeString(deviceType.toString());
        out.writeString(deviceId);
        out.writeString(friendlyName);
        out.writeString(manufacturer);
        out.writeString(manufacturerUrl);
        out.writeString(modelName);
        out.writeString(modelNumber);
        out.writeString(modelDescription);
        out.writeString(modelUrl);
        out.writeString(address);
        out.writeInt(discoveryTypes.size());
        for (DiscoveryType discoveryType : discoveryTypes) {
            out.writeString(discoveryType.name());
        }
        out.writeInt(services.size());
        for (Service service : services.values()) {
            service.writeToParcel(out, flags);
        }
    }
}
