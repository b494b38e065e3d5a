package miui.upnp.typedef.device;

/**
 * How a device was found: on this machine's own host, or on another host of the network.
 */
public enum DiscoveryType {
    LOCAL,
    LAN
}
