/*
 * Fluent builder for a hosted device: each setter stores one value and returns this, so settings
 * chain, and build copies them into a new Device of the given type. Every build draws a random
 * UUID as the device id, so two builds from one config give two distinct devices. Settings never
 * set stay null, and DescriptionXml leaves those elements out of the device description.
 */
package miui.upnp.manager.host;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.DiscoveryType;
import miui.upnp.typedef.device.urn.DeviceType;

/**
 * The settings of a device this app hosts; build gives the device of a type with a new id.
 */
public class DeviceConfig {
    /**
     * Kept in the order added, duplicates included; build passes each one to the device in that
     * order.
     */
    private final List<DiscoveryType> discoveryTypes = new ArrayList<>();
    private String deviceName;
    private String modelNumber;
    private String modelName;
    private String modelDescription;
    private String modelUrl;
    private String manufacturer;
    private String manufacturerUrl;

    public DeviceConfig addDiscoveryType(DiscoveryType type) {
        discoveryTypes.add(type);
        return this;
    }

    public DeviceConfig deviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public DeviceConfig modelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
        return this;
    }

    public DeviceConfig modelName(String modelName) {
        this.modelName = modelName;
        return this;
    }

    public DeviceConfig modelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
        return this;
    }

    public DeviceConfig modelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
        return this;
    }

    public DeviceConfig manufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
        return this;
    }

    public DeviceConfig manufacturerUrl(String manufacturerUrl) {
        this.manufacturerUrl = manufacturerUrl;
        return this;
    }

    public Device build(Context context, DeviceType type) {
        Device device = new Device(type);
        // A new random id on every call: since AbstractDevice equality and the runtime's
        // registrations are both keyed by this id, building twice from the same config gives
        // devices that control points treat as different.
        device.setDeviceId(UUID.randomUUID().toString());
        device.setFriendlyName(deviceName);
        device.setModelNumber(modelNumber);
        device.setModelName(modelName);
        device.setModelDescription(modelDescription);
        device.setModelUrl(modelUrl);
        device.setManufacturer(manufacturer);
        device.setManufacturerUrl(manufacturerUrl);
        // The list is shared by later builds, so types added after one build show up in the next.
        for (DiscoveryType discoveryType : discoveryTypes) {
            device.addDiscoveryType(discoveryType);
        }
        return device;
    }
}
