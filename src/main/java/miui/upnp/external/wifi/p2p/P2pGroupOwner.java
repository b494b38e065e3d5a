/*
 * Declares the group-owner side: set up, tear down, and report its own IP, MAC address, network
 * name and passphrase.
 */
package miui.upnp.external.wifi.p2p;

public interface P2pGroupOwner {
    public boolean doInitialize();

    public boolean doDestroy();

    public String getSelfIp();
    public String getMacAddress();
    public String getNetworkName();
    public String getPassphrase();
}
